package ru.meldator.vipnetcomm.baseActivity.errors.types

// TODO: Описание в строки.
object ErrorCriticalPermissions : Error(0, 0)
