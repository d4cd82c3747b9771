package ru.meldator.vipnetcomm.audio_message;

public final class R {
    private R() {
    }
}
