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
			return wireText(this);
		}

		public static VERSION fromString(String str)
		{
			return fromWireText(VERSION.class, str);
		}
	}

	public enum VERSION_1
	{
		_1_x002E_0;

		@Override
		public String toString()
		{
			return wireText(this);
		}

		public static VERSION_1 fromString(String str)
		{
			return fromWireText(VERSION_1.class, str);
		}
	}

	private static String wireText(Enum<?> value)
	{
		return value.name().substring(1).replace("_x002E_", ".");
	}

	/** The constant whose wire text is str; null for any other text. */
	private static <E extends Enum<E>> E fromWireText(Class<E> type, String str)
	{
		for (E value : type.getEnumConstants())
		{
			if (wireText(value).equals(str))
			{
				return value;
			}
		}
		return null;
	}
}
