/*
 * Lists cluster versions in ascending order and answers at-least-this-version questions by
 * comparing ordinals, so declaration order is the version order. A new constant must go in its
 * sorted position and needs its own toString branch.
 */
package com.lanvonia.enums;

public enum ClusterVersion
{
	VERSION_0_11,
	VERSION_1_0_0,
	VERSION_1_1_0,
	VERSION_2_0_0,
	VERSION_2_1_0,
	VERSION_2_2_0,
	VERSION_2_3_0,
	VERSION_2_4_0,
	VERSION_2_5_0,
	VERSION_2_6_0,
	VERSION_2_7_0,
	VERSION_2_8_0,
	VERSION_3_0_0,
	VERSION_3_1_0,
	VERSION_3_2_0,
	VERSION_3_3_0;

	/**
	 * Points at the newest constant; adding a newer one does not move it.
	 */
	public static ClusterVersion LATEST = VERSION_3_3_0;

	/**
	 * VERSION_0_11 has ordinal 0, so this is true for every constant.
	 */
	public boolean is0_11()
	{
		return (this.ordinal() >= ClusterVersion.VERSION_0_11.ordinal());
	}

	public boolean is1_0()
	{
		return (this.ordinal() >= ClusterVersion.VERSION_1_0_0.ordinal());
	}

	/**
	 * Example: VERSION_2_5_0 has ordinal 8 and VERSION_2_3_0 ordinal 6, so 8 >= 6 gives true;
	 * VERSION_2_2_0 at ordinal 5 gives false.
	 */
	public boolean is2_3()
	{
		return (this.ordinal() >= ClusterVersion.VERSION_2_3_0.ordinal());
	}

	@Override
	public String toString()
	{
		// Shows major.minor only, dropping the patch part, so VERSION_2_3_0 becomes 2.3; no
		// current constant reaches the final branch.
		if (ClusterVersion.VERSION_0_11 == this)
		{
			return "0.11";
		}
		else if (ClusterVersion.VERSION_1_0_0 == this)
		{
			return "1.0";
		}
		else if (ClusterVersion.VERSION_1_1_0 == this)
		{
			return "1.1";
		}
		else if (ClusterVersion.VERSION_2_0_0 == this)
		{
			return "2.0";
		}
		else if (ClusterVersion.VERSION_2_1_0 == this)
		{
			return "2.1";
		}
		else if (ClusterVersion.VERSION_2_2_0 == this)
		{
			return "2.2";
		}
		else if (ClusterVersion.VERSION_2_3_0 == this)
		{
			return "2.3";
		}
		else if (ClusterVersion.VERSION_2_4_0 == this)
		{
			return "2.4";
		}
		else if (ClusterVersion.VERSION_2_5_0 == this)
		{
			return "2.5";
		}
		else if (ClusterVersion.VERSION_2_6_0 == this)
		{
			return "2.6";
		}
		else if (ClusterVersion.VERSION_2_7_0 == this)
		{
			return "2.7";
		}
		else if (ClusterVersion.VERSION_2_8_0 == this)
		{
			return "2.8";
		}
		else if (ClusterVersion.VERSION_3_0_0 == this)
		{
			return "3.0";
		}
		else if (ClusterVersion.VERSION_3_1_0 == this)
		{
			return "3.1";
		}
		else if (ClusterVersion.VERSION_3_2_0 == this)
		{
			return "3.2";
		}
		else if (ClusterVersion.VERSION_3_3_0 == this)
		{
			return "3.3";
		}
		else
		{
			return "1.0";
		}
	}
}
