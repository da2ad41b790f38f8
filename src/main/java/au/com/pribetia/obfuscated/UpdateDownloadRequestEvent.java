/*
 * Event carrying one boolean, granted, fixed at construction; toString prints it inside a label
 * that differs from the class name.
 */
package au.com.pribetia.obfuscated;

public final class UpdateDownloadRequestEvent
{
    public final boolean granted;

    public UpdateDownloadRequestEvent(final boolean granted)
    {
        this.granted = granted;
    }

    @Override
    public String toString()
    {
        return "ReadWriteExternalPermission{" +
               "granted=" + granted +
               '}';
    }
}
