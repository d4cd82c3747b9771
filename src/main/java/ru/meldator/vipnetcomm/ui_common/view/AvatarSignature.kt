package ru.meldator.vipnetcomm.ui_common.view

import com.bumptech.glide.signature.ObjectKey
import java.io.File

/**
 * Создание подписи к аватару файла для Glide.
 *
 * Подпись будет меняться при изменении файла аватара.
 */
val File?.avatarSignature: ObjectKey
    get() = ObjectKey(this?.lastModified().toString())
