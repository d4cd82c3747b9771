package ru.meldator.vipnetcomm.baseActivity.errors.types

// TODO: Описание в строки.
object ErrorNonCriticalPermissions : Error(90, 0)
