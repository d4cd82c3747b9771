package ru.meldator.vipnetcomm.opuswrapper;

public final class R {
    private R() {
    }
}
