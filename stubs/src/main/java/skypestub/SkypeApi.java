// Stands in for the Skype desktop client's API: the D-Bus interface that it serves at /com/Skype.
package skypestub;

import org.freedesktop.dbus.annotations.DBusInterfaceName;
import org.freedesktop.dbus.interfaces.DBusInterface;

@DBusInterfaceName("com.Skype.API")
public interface SkypeApi extends DBusInterface {
    String Invoke(String command);
}
