package DirUser;

/**
 * Holds the extension, device and partition values together. Only the device name can change after
 * construction.
 */
public class ExtensionInfo {

    /* extension number */
    private String extensionNum;

    /* name of the device */
    private String deviceName;

    /* partition id */
    private String partitionId;

    public ExtensionInfo(String pExtNum, String pDevName, String pPartId) {
        extensionNum = pExtNum;
        deviceName = pDevName;
        partitionId = pPartId;
    }


    /** Gets the extension number */
    public String getExtensionNumber() {
        return this.extensionNum;
    }


    /** Returns the name of the device */
    public String getDeviceName() {
        return deviceName;
    }


    /** Return the partition Id */
    public String getPartitionId() {
        return partitionId;
    }


    /** Set the name of the device */
    public void setDeviceName(String devName) {
        this.deviceName = devName;
    }


}
