package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Synchronizes one staging row with its partner object, field by field.
 */
public class EnterpriseRowSynchronizerImpl extends AlarmPointObject
{
	private Map<String, FieldSynchronizer> fieldSynchronizers = new LinkedHashMap<String, FieldSynchronizer>();

	/**
	 * @return the field synchronizers by staging field name
	 */
	public Map<String, FieldSynchronizer> getFieldSynchronizers()
	{
		return fieldSynchronizers;
	}

	public void setFieldSynchronizers( Map<String, FieldSynchronizer> fieldSynchronizers )
	{
		this.fieldSynchronizers = fieldSynchronizers;
	}
}
