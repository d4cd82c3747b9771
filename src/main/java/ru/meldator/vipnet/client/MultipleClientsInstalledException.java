/*
 * A checked exception carrying the package names of the VipNet clients found installed. The list
 * reference is stored as given, and getInstalledClientPackages returns that same list.
 */
package ru.meldator.vipnet.client;

import java.util.List;

/**
 * Слишком много клиентов VipNet установлены.
 */
public final class MultipleClientsInstalledException extends Exception
{
    private List<String> installedClientPackages;

    public MultipleClientsInstalledException(List<String> installedClientPackages)
    {
        this.installedClientPackages = installedClientPackages;
    }

    public List<String> getInstalledClientPackages()
    {
        return installedClientPackages;
    }
}
