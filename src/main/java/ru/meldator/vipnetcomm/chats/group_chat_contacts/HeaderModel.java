/*
 * List item holding the text of one section header; it always reports the HEADER view type.
 */
package ru.meldator.vipnetcomm.chats.group_chat_contacts;

class HeaderModel extends ListItem {

    private String header;

    HeaderModel(String header) {
        this.header = header;
    }

    String getHeader() {
        return header;
    }

    void setHeader(String header) {
        this.header = header;
    }

    @Override
    ViewType getViewType() {
        return ViewType.HEADER;
    }
}
