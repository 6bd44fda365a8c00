/*
 * One mutable static string shared across the process, empty at start.
 */
package app.data.common;

public class SettingsHolder
{
    public static String defaultEncoding="";
}
