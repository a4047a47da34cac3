/*
 * Holds a fixed array of 29 int settings in one static instance and converts it to and from a
 * "#"-joined string, so getName and setName round-trip the whole array. WaveController reads index
 * 2 to pick data files and index 11 as the starting wave.
 */
package com.ly.cat.td.game;

import java.util.Vector;

public final class GameConfig implements NamedEntity
{
	public static GameConfig	instance	= new GameConfig();

	private int[]				values;

	private GameConfig()
	{
		setDefaults();
	}

	public static int getValue(int index)
	{
		return instance.values[index];
	}

	public static int[] getValues()
	{
		return instance.values;
	}

	private void setDefaults()
	{
		values = new int[29];

		for (int i = 0; i < 29; i++)
		{
			values[0] = 0;
		}

		values[1] = 1;
		values[3] = 5000;
		values[4] = 0;

		values[5] = 3;
		values[6] = 3;

		values[28] = 0;
	}

	@Override
	public final String getName()
	{
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
			{
				sb.append("#");
			}

			sb.append(values[i]);
		}

		String val = sb.toString();
		return val;
	}

	@Override
	public final void setName(String val)
	{
		Vector vecNames = new Vector();
		// Example: "0#1#7" splits into "0", "1", "7" and sets values[0..2]; later indices keep
		// their values. An empty segment makes parseInt throw, and more than 29 segments overflow
		// values.
		int nLength = "#".length();

		int nPos = 0;
		int nPosTo = 0;

		while (true)
		{
			nPosTo = val.indexOf("#", nPos);

			if (nPosTo < 0)
			{
				vecNames.addElement(val.substring(nPos, val.length()));
				break;
			}

			vecNames.addElement(val.substring(nPos, nPosTo));
			nPos = nPosTo + nLength;
		}

		String[] names = new String[vecNames.size()];
		vecNames.copyInto(names);
		vecNames.clear();

		for (int i = 0; i < names.length; i++)
		{
			values[i] = Integer.parseInt(names[i]);
		}
	}
}
