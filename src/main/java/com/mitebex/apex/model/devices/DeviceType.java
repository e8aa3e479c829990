package com.mitebex.apex.model.devices;

import com.google.common.collect.ImmutableList;
import com.mitebex.foundation.utility.EnumConverter;
import com.mitebex.foundation.utility.ReverseEnumMap;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Indicates what type of device a <code>{@link UserDevice}</code>is
 */
public enum DeviceType implements Serializable, EnumConverter<DeviceType>
{
    /**
     * Email device of a user
     */
    EMAIL(0)
    {
        @Override
        public String getDescription()
        {
            return EMAIL_DESCRIPTION;
        }
    },
    /**
     * voice (phone)device of a user
     */
    VOICE(1)
    {
        @Override
        public String getDescription()
        {
            return VOICE_DESCRIPTION;
        }
    },
    /**
     * Text Phone device of a user
     */
    TEXT_PHONE(2)
    {
        @Override
        public String getDescription()
        {
            return TEXT_PHONE_DESCRIPTION;
        }
    },
    /**
     * TextPager device of a user
     */
    TEXT_PAGER(3)
    {
        @Override
        public String getDescription()
        {
            return TEXT_PAGER_DESCRIPTION;
        }
    },
    /**
     * NumericPager device of a user 
     */
    NUMERIC_PAGER(4)
    {
        @Override
        public String getDescription()
        {
            return NUMERIC_PAGER_DESCRIPTION;
        }
    },
    /**
     * Virtual device of a user
     */
    VIRTUAL(5)
    {
        @Override
        public String getDescription()
        {
            return VIRTUAL_DESCRIPTION;
        }
    },
    /**
     * BlackBerry device of a user
     */
    BES(6)
    {
        @Override
        public String getDescription()
        {
            return BES_DESCRIPTION;
        }

        @Override
        public String getFormattedName()
        {
            return "BES";
        }
    },
    /**
     * instant message device of a user
     */
    IM(7)
    {
        @Override
        public String getDescription()
        {
            return IM_DESCRIPTION;
        }

        @Override
        public String getFormattedName()
        {
            return "Instant Messager";
        }
    },
    /**
     * the User's Browser device
     */
    BROWSER(8)
    {
        @Override
        public String getDescription()
        {
            return BROWSER_DESCRIPTION;
        }
    },
    /**
     * Generic device of a user
     */
    GENERIC(9)
    {
        @Override
        public String getDescription()
        {
            return GENERIC_DESCRIPTION;
        }
    },
    /**
     * Apple (Smart Device)
     */
    APPLE_PUSH(10)
    {
        @Override
        public String getDescription()
        {
            return APPLE_PUSH_DESCRIPTION;
        }
    },
    /**
     * Fax device
     */
    FAX(11)
    {
        @Override
        public String getDescription()
        {
            return FAX_DESCRIPTION;
        }
    },
    /**
     * Android Push (Smart Device)
     */
    ANDROID_PUSH(12)
    {
        @Override
        public String getDescription()
        {
            return ANDROID_PUSH_DESCRIPTION;
        }
    },
    /**
     * Blackberry Push
     */
    BLACKBERRY_PUSH(13)
    {
        @Override
        public String getDescription()
        {
            return BLACKBERRY_PUSH_DESCRIPTION;
        }
    },
    /**
     * IVR Voice
     */
    VOICE_IVR(14)
    {
        @Override
        public String getDescription()
        {
            return VOICE_IVR_DESCRIPTION;
        }

        @Override
        public String getFormattedName()
        {
            return "Voice IVR";
        }
    };

    /**
     * Numeric code returned by convert() and used as the key for getType(short); values 0 to 14
     * are unique per constant and must stay stable, since other code maps them back to constants.
     */
    private final short value;

    private DeviceType(final int intValue)
    {
        // Narrowed to short; every constant here passes 0 to 14, so nothing is lost, but a value
        // above 32767 would wrap silently.
        this.value = (short) intValue;
    }

    @Override
    public String toString()
    {
        return getName();
    }

    /**
     * Get the name of this enum type
     * 
     * @return the name of this enum type.
     */
    public String getName()
    {
        return name();
    }

    /**
     * Built from DeviceType.class, so it must be declared after the constants; getType(short)
     * depends on it.
     */
    private static final ReverseEnumMap<DeviceType> MAP = new ReverseEnumMap<DeviceType>(DeviceType.class);

    /**
     * This holds the viewable device types
     */
    public static final List<DeviceType> VIEWABLE_DEVICE_TYPES = ImmutableList.of(EMAIL, VOICE, TEXT_PHONE, TEXT_PAGER, NUMERIC_PAGER, IM, BES, GENERIC, APPLE_PUSH, FAX, ANDROID_PUSH, BLACKBERRY_PUSH, VOICE_IVR);

    /**
     * Gets viewable device type names
     * 
     * @return the names of the viewable device types
     */
    public static Collection<String> getViewableDeviceTypeNames()
    {
        // A HashSet gives no iteration order, so callers must not rely on the order of
        // VIEWABLE_DEVICE_TYPES in the result.
        Set<String> deviceTypeNames = new HashSet<String>();
        for (DeviceType viewableDeviceType : VIEWABLE_DEVICE_TYPES)
        {
            deviceTypeNames.add(viewableDeviceType.getName());
        }
        return deviceTypeNames;
    }

    /**
     * Gets text device type names
     * 
     * @return the names of the text device types
     */
    public static Collection<String> getTextDeviceTypeNames()
    {
        Collection<String> deviceTypeNames = new HashSet<String>();
        deviceTypeNames.add(TEXT_PAGER.getName());
        deviceTypeNames.add(TEXT_PHONE.getName());
        return deviceTypeNames;
    }

    /**
     * Converts a <code>{@link String}</code> to a <code>{@link DeviceType}</code>
     * 
     * @param value the string to convert
     * @return null if the String could not be converted
     */
    public static DeviceType convertToDeviceType(final String value)
    {
        DeviceType deviceType = null;

        if (value != null)
        {
            try
            {
                // valueOf is exact and case sensitive, so "email" yields null here; use
                // get(String) for case-insensitive input.
                deviceType = DeviceType.valueOf(value);
            }
            catch (IllegalArgumentException e)
            {
            }
        }

        return deviceType;
    }

    /**
     * Gets the description for an enum value
     * 
     * @return a description for an enum value
     */
    public String getDescription()
    {
        // Fallback text; every constant above overrides it, so it shows only if a new constant
        // omits its own override.
        return "Description Needed";
    }

    /**
     * @return the formatted name of the device type
     */
    public String getFormattedName()
    {
        StringBuffer name = new StringBuffer(getName());
        boolean capitalizeNext = false;
        // Starts at index 1, so the first letter keeps the upper case of the enum name. For
        // example, TEXT_PHONE becomes "Text Phone" and APPLE_PUSH becomes "Apple Push".
        for (int i = 1; i < name.length(); ++i)
        {
            char currentChar = name.charAt(i);
            // Each underscore becomes a space and the letter after it stays capitalised; all other
            // letters are lowercased.
            if (currentChar == '_')
            {
                name.setCharAt(i, ' ');
                capitalizeNext = true;
            }
            else if (capitalizeNext)
            {
                name.setCharAt(i, Character.toUpperCase(currentChar));
                capitalizeNext = false;
            }
            else
            {
                name.setCharAt(i, Character.toLowerCase(currentChar));
            }
        }
        return name.toString();
    }

    /**
     * Description Voice Description
     */
    protected static String VOICE_DESCRIPTION = "Voice (Phone) Device";

    /**
     * Description Email Description
     */
    protected static String EMAIL_DESCRIPTION = "Email Device";

    /**
     * Description Text Pager Description
     */
    protected static String TEXT_PAGER_DESCRIPTION = "Text Pager Device";

    /**
     * Description Numeric Pager Description
     */
    protected static String NUMERIC_PAGER_DESCRIPTION = "Numeric Pager Device";

    /**
     * Description Text Phone Description
     */
    protected static String TEXT_PHONE_DESCRIPTION = "Text Phone Device";

    /**
     * Description Instant Message Description
     */
    protected static String IM_DESCRIPTION = "Instant Messaging Device";

    /**
     * Description Blackberry Description
     */
    protected static String BES_DESCRIPTION = "BlackBerry Device";

    /**
     * Description Browser Description
     */
    protected static String BROWSER_DESCRIPTION = "Browsing Device";

    /**
     * Description Virtual Description
     */
    protected static String VIRTUAL_DESCRIPTION = "Virtual Device";

    /**
     * Description Generic Description
     */
    protected static String GENERIC_DESCRIPTION = "Generic Device";

    /**
     * Description Apple Push Description
     */
    protected static String APPLE_PUSH_DESCRIPTION = "Apple Device";

    /**
     * Description Fax Description
     */
    protected static String FAX_DESCRIPTION = "Fax Device";

    /**
     * Description Android Push Description
     */
    protected static String ANDROID_PUSH_DESCRIPTION = "Android Push Device";

    /**
     * Description Blackberry Push Description
     */
    protected static String BLACKBERRY_PUSH_DESCRIPTION = "BlackBerry Push Device";

    /**
     * Description IVR Voice Description
     */
    protected static String VOICE_IVR_DESCRIPTION = "Voice (IVR) Device";

    @Override
    public short convert()
    {
        return value;
    }

    public static DeviceType getType(short val)
    {
        // Returns whatever MAP holds for the short code, for example 14 gives VOICE_IVR.
        return MAP.get(val);
    }

    /**
     * Returns true if the device is a voice device
     * 
     * @return true if the device is a voice device
     */
    public static boolean isVoice(DeviceType type)
    {
        return (type == VOICE || type == VOICE_IVR);
    }

    /**
     * Returns true if the device is a mobile push device
     * 
     * @return true if the device is a mobile push device
     */
    public boolean isMobilePush()
    {
        return (this == DeviceType.ANDROID_PUSH || this == DeviceType.APPLE_PUSH || this == DeviceType.BLACKBERRY_PUSH);
    }

    /**
     * Returns true if the device type is expected to have a phone number associated with it
     * 
     * @return true if the device is a phone number device
     */
    public static boolean usePhoneNumber(DeviceType type)
    {
        // Also accepts null and returns false for it.
        return Arrays.asList(VOICE, VOICE_IVR, TEXT_PHONE).contains(type);
    }

    /**
     * Returns true if the device is supported for CNS subscriptions
     * 
     * @return true cns if the device is supported for CNS
     */
    public boolean isCnsSupported()
    {
        return (this == DeviceType.TEXT_PHONE || this == DeviceType.EMAIL || this == DeviceType.TEXT_PAGER);
    }

    /**
     * Case insensitive fetch of a device type from a string
     * 
     * @param type device type in a string
     * @return device type
     */
    public static DeviceType get(final String type)
    {
        try
        {
            // A null argument throws NullPointerException, which the catch turns into a null
            // return, as it does for any unknown name.
            return DeviceType.valueOf(type.toUpperCase());
        }
        catch (Exception e)
        {
        }
        return null;
    }
}
