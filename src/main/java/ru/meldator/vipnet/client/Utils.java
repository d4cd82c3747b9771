package ru.meldator.vipnet.client;

public class Utils
{
    public static String getClassNameAndHashCode(Object obj)
    {
        // The number is the hash of the Class object, not of obj, so every instance of a class
        // prints the same string.
        return obj.getClass().getSimpleName() + "@" + obj.getClass().hashCode();
    }
}
