// Stands in for the Skype desktop client's API: the D-Bus interface of a client application (/com/Skype/Client).
package skypestub;

import org.freedesktop.dbus.annotations.DBusInterfaceName;
import org.freedesktop.dbus.interfaces.DBusInterface;

@DBusInterfaceName("com.Skype.API.Client")
public interface SkypeClient extends DBusInterface {
    void Notify(String message);
}
