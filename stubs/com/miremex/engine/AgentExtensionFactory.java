// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates an extension for an agent. A global registry maps extension keys to factories; Agent.ext
 * creates one instance per factory and agent, shared by all keys of that factory.
 */
public abstract class AgentExtensionFactory<E extends AgentExtension> {
	private static final Map<Class<?>, AgentExtensionFactory<?>> REGISTRY = new HashMap<>();

	static {
		register(ExtRootModelAgent.class, new AgentExtensionFactory<ExtRootModelAgent>() {
			@Override
			public AgentExtension create(Agent agent) {
				return new RootModelAgentExtension();
			}
		});
		register(ExtDefaultAnimationProvider.class, new AgentExtensionFactory<ExtDefaultAnimationProvider>() {
			@Override
			public AgentExtension create(Agent agent) {
				return (ExtDefaultAnimationProvider) () -> new ShapeTopLevelPresentationGroup(agent, true, 0, 0, 0, 0);
			}
		});
		register(ExtAgentGIS.class, new AgentExtensionFactory<ExtAgentGIS>() {
			@Override
			public AgentExtension create(Agent agent) {
				return (ExtAgentGIS) ExtAgentGIS.GISMap::new;
			}
		});
		register(ExtAgentContinuous.class, new AgentExtensionFactory<ExtAgentContinuous>() {
			@Override
			public AgentExtension create(Agent agent) {
				return (ExtAgentContinuous) agent::isAutomaticVerticalRotation;
			}
		});
	}

	public abstract AgentExtension create(Agent agent);

	/** Registers factory for key (a later registration of the same key replaces the earlier one). */
	public static <E extends AgentExtension> void register(Class<? super E> key, AgentExtensionFactory<E> factory) {
		synchronized (REGISTRY) {
			REGISTRY.put(key, factory);
		}
	}

	static AgentExtensionFactory<?> factoryFor(Class<?> key) {
		synchronized (REGISTRY) {
			return REGISTRY.get(key);
		}
	}

	/** The root agent's per-model objects. */
	private static final class RootModelAgentExtension implements ExtRootModelAgent {
		private final Map<Object, Object> objects = new HashMap<>();

		@Override
		public Object getCustomObject(Object key) {
			return objects.get(key);
		}

		@Override
		public void setCustomObject(Object key, Object value) {
			objects.put(key, value);
		}
	}
}
