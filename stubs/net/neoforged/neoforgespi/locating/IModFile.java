// Stand-in for NeoForge's mod file: its path and what scanning its classes found.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

import net.neoforged.neoforgespi.language.ModFileScanData;

public interface IModFile
{
	Path getFilePath();

	ModFileScanData getScanResult();
}
