package com.nornetor.android.appcore;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the per-CPU entries of /sys/devices/system/cpu/: "cpu" followed by digits only.
 */
class CpuFileFilter implements FileFilter
{
	/** The activity that counts its CPUs. */
	final AppCoreActivityAndroid owner;

	CpuFileFilter(AppCoreActivityAndroid owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean accept(File file)
	{
		return file.getName().matches("cpu[0-9]+");
	}
}
