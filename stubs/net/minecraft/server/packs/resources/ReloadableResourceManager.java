// Stand-in for the client's resource manager: keeps the reload listeners registered on it.
package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;

public class ReloadableResourceManager implements ResourceManager
{
	public final List<PreparableReloadListener> listeners = new ArrayList<>();

	public void registerReloadListener(PreparableReloadListener listener)
	{
		listeners.add(listener);
	}
}
