// Stand-in for Play Games v2's PlayerGameEvent (com.google.android.gms.games.playergameevent), which
// is not served here. This is a stand-in, not the library.
package com.google.android.gms.games.playergameevent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A game event: a name and typed properties (boolean, long, double or String). */
public final class PlayerGameEvent {

    private final String name;
    private final Map<String, Object> properties;

    private PlayerGameEvent(String name, Map<String, Object> properties) {
        this.name = name;
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "PlayerGameEvent{name=" + name + ", properties=" + properties + "}";
    }

    public static final class Builder {
        private final String name;
        private final Map<String, Object> properties = new LinkedHashMap<>();

        public Builder(String name) {
            if (name == null || name.trim().isEmpty()) {
                throw new IllegalArgumentException("event name must not be empty");
            }
            this.name = name;
        }

        public Builder addProperty(String key, boolean value) {
            return put(key, value);
        }

        public Builder addProperty(String key, long value) {
            return put(key, value);
        }

        public Builder addProperty(String key, double value) {
            if (!Double.isFinite(value)) {
                throw new IllegalArgumentException("property '" + key + "' must be finite");
            }
            return put(key, value);
        }

        public Builder addProperty(String key, String value) {
            if (value == null) {
                throw new IllegalArgumentException("property '" + key + "' must not be null");
            }
            return put(key, value);
        }

        private Builder put(String key, Object value) {
            if (key == null || key.isEmpty()) {
                throw new IllegalArgumentException("property key must not be empty");
            }
            properties.put(key, value);
            return this;
        }

        public PlayerGameEvent build() {
            return new PlayerGameEvent(name, properties);
        }
    }
}
