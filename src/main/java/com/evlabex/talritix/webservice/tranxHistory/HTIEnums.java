package com.evlabex.talritix.webservice.tranxHistory;

/**
 * Schema enumerations of the evlabex services; "_x002E_" stands for "." in the wire text.
 */
public class HTIEnums
{
	public enum VERSION
	{
		_1_x002E_0;

		@Override
		public String toString()
		{
			return name().substring(1).replace("_x002E_", ".");
		}

		public static VERSION fromString(String str)
		{
			for (VERSION value : values())
			{
				if (value.toString().equals(str))
				{
					return value;
				}
			}
			return null;
		}
	}

	public enum VERSION_1
	{
		_1_x002E_0;

		@Override
		public String toString()
		{
			return name().substring(1).replace("_x002E_", ".");
		}

		public static VERSION_1 fromString(String str)
		{
			for (VERSION_1 value : values())
			{
				if (value.toString().equals(str))
				{
					return value;
				}
			}
			return null;
		}
	}
}
