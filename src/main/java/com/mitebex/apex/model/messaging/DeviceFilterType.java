/*
 * Sorts device types into four filter categories and maps between them in both directions.
 * getDeviceTypes expands a category into its member types. getFilterType maps a single device type
 * back to its one narrower category. getFormattedName gives each category a display label. The two
 * mappings agree on which category holds each type.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.devices.DeviceType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;

public enum DeviceFilterType 
{
	ALL,
	MOBILE,
	VOICE,
	OTHER;
	
	/**
	 * Builds a new list on each call, based only on the argument and not on the receiver. ALL
	 * yields the union of the other three lists, thirteen types. A null argument throws
	 * NullPointerException at the switch.
	 */
	public List<DeviceType> getDeviceTypes(DeviceFilterType filterType)
	{
		List<DeviceType> types = new ArrayList<DeviceType>();

		switch(filterType)
		{
		case ALL:
			types.add(DeviceType.BES);
			types.add(DeviceType.TEXT_PHONE);
			types.add(DeviceType.NUMERIC_PAGER);
			types.add(DeviceType.TEXT_PAGER);
			types.add(DeviceType.VOICE);
			types.add(DeviceType.EMAIL);
			types.add(DeviceType.IM);
			types.add(DeviceType.GENERIC);
			types.add(DeviceType.FAX);
			types.add(DeviceType.VOICE_IVR);
			types.add(DeviceType.APPLE_PUSH);
			types.add(DeviceType.ANDROID_PUSH);
			types.add(DeviceType.BLACKBERRY_PUSH);
			break;
		// VOICE_IVR appears under ALL and VOICE, matching getFilterType. Push types
		// appear under MOBILE and ALL.
		case VOICE:
			types.add(DeviceType.VOICE);
			types.add(DeviceType.VOICE_IVR);
			break;
		case MOBILE:
			types.add(DeviceType.BES);
			types.add(DeviceType.TEXT_PHONE);
			types.add(DeviceType.NUMERIC_PAGER);
			types.add(DeviceType.TEXT_PAGER);

			types.add(DeviceType.APPLE_PUSH);
			types.add(DeviceType.ANDROID_PUSH);
			types.add(DeviceType.BLACKBERRY_PUSH);
			break;
		case OTHER:
			types.add(DeviceType.EMAIL);
			types.add(DeviceType.IM);
			types.add(DeviceType.GENERIC);
			types.add(DeviceType.FAX);
			break;
		default:
			throw new NotImplementedException("Unknown filter type");
		}

		return types;
	}
	
	/**
	 * Never returns ALL. For every listed type t, t is contained in
	 * getDeviceTypes(getFilterType(t)); for example, APPLE_PUSH maps to MOBILE, whose list
	 * includes it.
	 */
	public static DeviceFilterType getFilterType(DeviceType deviceType)
	{
		DeviceFilterType filterType;
		
		switch(deviceType)
		{      
		case VOICE:
		case VOICE_IVR:
			filterType = DeviceFilterType.VOICE;
			break;
		case BES:
		case TEXT_PHONE:
		case NUMERIC_PAGER:
		case TEXT_PAGER:
		case APPLE_PUSH:
		case ANDROID_PUSH:
		case BLACKBERRY_PUSH:
			filterType = DeviceFilterType.MOBILE;
			break;
		case EMAIL:
		case IM:
		case GENERIC:
		case FAX:
			filterType = DeviceFilterType.OTHER;
			break;
		// Any DeviceType constant not listed above lands here, so each new type needs a case both
		// here and in getDeviceTypes.
		default:
			throw new NotImplementedException("Unknown device type");
		}
		
		return filterType;
	}
	
	/**
	 * The default branch cannot be reached while the enum has only these four constants.
	 */
	public String getFormattedName()
	{
		String formattedName;
		
		switch(this)
		{
		case ALL:
			formattedName = "All Devices";
			break;
		case VOICE:
			formattedName = "Voice";
			break;
		case MOBILE:
			formattedName = "Mobile Text";
			break;
		case OTHER:
			formattedName = "Email/Other";
			break;
		default:
			throw new NotImplementedException("Unknown filter type");
		}
		
		return formattedName;
	}
}
