/*
 * Holds one device's name, type, id, model, description and list of extension strings. The
 * constructor sets name and type, package-private setters fill in model and description, and
 * extensions are appended one at a time or cleared together.
 */
package DirUser;

import java.util.Vector;

/**
 * Stores information about a device.
 *
 */
public class DeviceInfo
{

	private String deviceName;
	private String deviceId;
	private String deviceType;
	private Vector extensionInfo;
	private String deviceModel;
	private String description;

	public DeviceInfo( String deviceName, String deviceType)
	{
		this.deviceName = deviceName ;
		// The id starts as an empty string rather than null until setDeviceId is called, while
		// description stays null until setDeviceDescription is called.
		deviceId = "";
		this.deviceType = deviceType;
		this.extensionInfo = new Vector();
		this.deviceModel = new String("");
	}

	void setDeviceModel( String deviceModel )
	{
		this.deviceModel = deviceModel ;
	}
	void setDeviceDescription( String description )
	{
		this.description = description;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public String getDeviceType()
	{
		return deviceType;
	}

	/**
	 * Returns the stored Vector itself, so any edits by the caller change this device's
	 * extensions.
	 */
	public Vector getExtensionInfo()
	{
		return extensionInfo;
	}

	public String getDeviceModel()
	{
		return deviceModel;
	}

	public String getDeviceDescription()
	{
		return description;
	}
	public void addExtension(String extension)
	{
		this.extensionInfo.addElement( extension );
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	public void resetExtensionInfo()
	{
		this.extensionInfo.removeAllElements();
	}

}
