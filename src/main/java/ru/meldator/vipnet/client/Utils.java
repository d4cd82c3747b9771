package ru.meldator.vipnet.client;

public class Utils
{
    public static String getClassNameAndHashCode(Object obj)
    {
        // The number is the identity hash of obj, so separate instances of a class
        // can be told apart.
        return obj.getClass().getSimpleName() + "@" + System.identityHashCode(obj);
    }
}
