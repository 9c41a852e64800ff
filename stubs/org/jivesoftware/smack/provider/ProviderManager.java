// Small working replacement of Smack 3's ProviderManager (extension providers by element name and
// namespace): own code written from the app's calls.
package org.jivesoftware.smack.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProviderManager {

	private static ProviderManager sInstance;

	private final Map<String, Object> mExtensionProviders = new ConcurrentHashMap<String, Object>();

	public static synchronized ProviderManager getInstance() {
		if (sInstance == null) {
			// Starts empty; Smack 3 loads smack.providers files here.
			sInstance = new ProviderManager();
		}
		return sInstance;
	}

	/**
	 * provider is a PacketExtensionProvider.
	 */
	public void addExtensionProvider(String elementName, String namespace, Object provider) {
		mExtensionProviders.put(elementName + " " + namespace, provider);
	}

	public Object getExtensionProvider(String elementName, String namespace) {
		return mExtensionProviders.get(elementName + " " + namespace);
	}
}
