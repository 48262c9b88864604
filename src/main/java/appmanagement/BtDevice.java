/*
 * Describes a found device by name and address, with a connected flag that decides whether its
 * list row is drawn as activated.
 */
package appmanagement;

public final class BtDevice {
    public final String name;
    public final String address;
    public boolean connected;

    //根据名称和地址实例化一个设备
    public BtDevice(String bandName, String bandAddress) {
        this.name = bandName;
        this.address = bandAddress;
        this.connected = false;
    }

    //根据名称和地址实例化一个已连接的设备，第二个参数未使用
    public BtDevice(String name, int unused, String address) {
        this.name = name;
        this.address = address;
        this.connected = true;
    }
}
