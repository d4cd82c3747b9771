package ru.meldator.vipnetcomm.markup_text

/**
 * A span that can be written back into the markup tag format.
 */
interface ConnectSpan {

    /**
     * Возвращает тег со всем содержимым аттрибутов и вложенных тэгов. [text]
     * следует помещать между открывающим и закрывающим тэгом.
     */
    fun getTaggedText(text: CharSequence): String

}
