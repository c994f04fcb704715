/*
 * Builds Gson instances that turn JSON objects into one of several registered subclasses of a base
 * class, chosen by the string in a configurable type field. The Builder collects the name-to-class
 * map, the base class, an optional base type and an optional default subtype. build() registers a
 * SubtypeDeserializer for the base class and, when a base type is set, a DefaultTypeDeserializer
 * for it; both share this config. The base-type deserializer stores the outer object's type name
 * in currentType before parsing, so nested base-class elements can resolve against it.
 */
package app.im.codec;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import app.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class TypeAdapterConfig<T> {

    /**
     * Gson made in build() with the base-class adapter and, when set, the base-type adapter;
     * SubtypeDeserializer and fromJson2 parse with it.
     */
    private Gson gson;
    /**
     * Cached Gson holding only the base-class adapter, so parsing the base type with it does not
     * re-enter DefaultTypeDeserializer through an adapter registered here.
     */
    private Gson builtGson;
    private HashMap<String, Class<? extends T>> subtypes = new HashMap<>();
    private Builder<T> builder;

    private String typeFieldName;
    private boolean useDefaultType;
    private Type baseType;
    /**
     * Written only when an object carries the type field, so it keeps its last value otherwise and
     * is shared by every parse through this config.
     */
    private String currentType;
    private Class<T> baseClass;


    private final String getCurrentType() {
        return this.currentType;
    }

    private void setCurrentType(String currentType) {
        this.currentType = currentType;
    }

    private TypeAdapterConfig() {
    }

    private final Builder<T> getBuilder() {
        return this.builder;
    }

    /**
     * Created on the first call and reused; it needs the builder's deserializer, which exists once
     * build() has run.
     */
    public Gson buildGson() {

        if (this.builtGson == null) {
            GsonBuilder gsonBuilder = NwGson.newBuilder().registerTypeAdapter(this.baseClass, getBuilder().getDeserializer());
            this.builtGson = gsonBuilder.create();
        }

        return this.builtGson;
    }


    public static class Builder<T> {

        private TypeAdapterConfig<T> config = new TypeAdapterConfig<>();
        private JSONObject defaultJson;

        /**
         * Fallback name; it takes effect only once a subtype is registered under it, by
         * registerSubtype or registerSubtypeWithDefault.
         */
        private String defaultTypeName = "default_type";


        private SubtypeDeserializer deserializer;


        public Builder() {
            config.builder = this;
        }

        public Builder<T> setTypeFieldName(String typeFieldName) {
            this.config.typeFieldName = typeFieldName;
            return this;
        }

        private SubtypeDeserializer getDeserializer() {
            return this.deserializer;
        }

        /**
         * A JSON null becomes the empty string, which matches only a subtype registered under the
         * empty name.
         */
        private String typeNameOf(JsonElement element) {
            return element.isJsonNull() ? "" : element.getAsString();
        }

        /**
         * HashMap allows a null key, so a missing type name (null) matches only a subtype
         * registered under null.
         */
        private boolean hasSubtype(String typeName) {
            return this.config.subtypes.containsKey(typeName);
        }

        private boolean hasDefaultType() {
            return this.config.subtypes.containsKey(this.defaultTypeName);
        }

        public Builder<T> registerSubtype(String typeName, Class<? extends T> clazz) {
            this.config.subtypes.put(typeName, clazz);
            return this;
        }

        /**
         * Unknown names fall back to clazz; with a non-null defaultJson they are parsed from that
         * JSON instead of their own content. Example: default "unknown" with {"text":"n/a"} turns
         * {"type":"video"} into the unknown class built from {"text":"n/a"}. A later call replaces
         * the default name and JSON, but earlier classes stay registered.
         */
        public Builder<T> registerSubtypeWithDefault(String typeName, Class<? extends T> clazz,
                                                     JSONObject defaultJson) {
            this.defaultTypeName = typeName;
            this.defaultJson = defaultJson;
            this.config.subtypes.put(typeName, clazz);
            return this;
        }

        public Builder<T> setUseDefaultType(boolean useDefaultType) {
            this.config.useDefaultType = useDefaultType;
            return this;
        }

        public Builder<T> setBaseClass(Class<T> baseClass) {
            this.config.baseClass = baseClass;
            return this;
        }

        public Builder<T> setBaseType(Type baseType) {
            this.config.baseType = baseType;
            return this;
        }

        /**
         * Throws IllegalStateException without a base class. Gson applies these adapters to the
         * exact registered types only.
         */
        public TypeAdapterConfig<T> build() {
            this.deserializer = new SubtypeDeserializer(this.config);
            GsonBuilder gsonBuilder = NwGson.newBuilder();
            if (this.config.baseClass == null) {
                throw new IllegalStateException(
                        "targetClass can not be Null: ");
            } else {
                gsonBuilder.registerTypeAdapter(this.config.baseClass,
                                                this.deserializer);
                if (this.config.baseType != null) {
                    gsonBuilder.registerTypeAdapter(this.config.baseType,
                                                    new DefaultTypeDeserializer(this.config));
                }

                this.config.gson = gsonBuilder.create();
                return this.config;
            }
        }

        /**
         * 子类型反序列化完成后的回调
         *
         * @param content  反序列化得到的对象
         * @param typeName 对象的类型名
         */
        public void onDeserialized(T content, String typeName) {
        }

        /**
         * Called after a base-type parse, with a null typeName when the object had no type field.
         * The hooks do nothing unless a Builder subclass overrides them; the non-static inner
         * deserializers call the overrides of the Builder that built them.
         */
        public void onDefaultDeserialized(Object content, String typeName) {

        }


        /**
         * 按 baseType 整体解析；类型未注册且没有默认类型时返回 null
         */
        public class DefaultTypeDeserializer implements JsonDeserializer<Object> {
            final TypeAdapterConfig owner;

            DefaultTypeDeserializer(TypeAdapterConfig owner) {
                this.owner = owner;
            }

            @Override
            public  Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                // The owner's full Gson would route this same base type back into this method.
                Gson gson = this.owner.buildGson();
                // Throws ClassCastException for arrays, primitives or JSON null.
                JsonObject jsonObject = (JsonObject) json;
                String typeName = null;
                Object result = null;

                // Stored first, so nested base-class elements parsed by the fromJson below can
                // resolve against this name.
                if (jsonObject.has(this.owner.typeFieldName)) {
                    typeName = typeNameOf(jsonObject.get(this.owner.typeFieldName));
                    this.owner.setCurrentType(typeName);
                }

                // With no type field typeName stays null, so parsing happens only when a default
                // subtype exists; otherwise the result is null and nothing is parsed.
                if (!hasSubtype(typeName) && !hasDefaultType()) {
                    return null;
                } else {
                    result = gson.fromJson(json, this.owner.baseType);
                    onDefaultDeserialized(result, typeName);
                }
                return result;
            }
        }


        /**
         * 根据类型字段选择已注册的子类型进行反序列化，未注册时使用默认类型
         */
        public class SubtypeDeserializer implements JsonDeserializer<T> {
            final TypeAdapterConfig<T> owner;

            SubtypeDeserializer(TypeAdapterConfig<T> owner) {
                this.owner = owner;
            }

            @Override
            public T deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
                Gson gson = owner.gson;
                JsonObject jsonObject = (JsonObject) jsonElement;
                T object = null;
                String typeName;
                JsonElement jsonType = jsonObject.get(owner.typeFieldName);
                // With useDefaultType the object's own field is ignored; otherwise the stored name
                // only stands in when the field is absent.
                if (this.owner.useDefaultType) {
                    typeName = owner.getCurrentType();
                } else if (jsonType != null) {
                    typeName = typeNameOf(jsonType);
                } else {
                    typeName = this.owner.getCurrentType();
                }
                if (!hasSubtype(typeName)) {
                    if (hasDefaultType()) {
                        Class<? extends T> clazz = ((Class<? extends T>) owner.subtypes.get(defaultTypeName));
                        // This deserializer is registered for the base class, so if the chosen
                        // class is the requested type itself, the owner's Gson would call back
                        // into this method; GsonProvider's Gson is used instead.
                        if (type.equals(clazz)) {
                            gson = GsonProvider.getGson();
                        }

                        if (defaultJson == null) {
                            object = gson.fromJson(jsonElement, clazz);
                        } else {
                            object = gson.fromJson(defaultJson.toString(), clazz);
                        }

                        // Receives the name that was looked up, such as "video", not the default
                        // name.
                        onDeserialized(object, typeName);

                    }
                    return object;
                } else {
                    Class<? extends T> clazz = (Class<? extends T>) owner.subtypes.get(typeName);
                    if (type.equals(clazz)) {
                        gson = GsonProvider.getGson();
                    }
                    object = gson.fromJson(jsonElement, clazz);
                    onDeserialized(object, typeName);
                }
                return object;
            }
        }

    }


    /**
     * Parses with the Gson from build(), so base-class or base-type values inside clazz go through
     * the deserializers above.
     */
    public <V> V fromJson2(String json, Class<V> clazz) {
        return this.gson.fromJson(json, clazz);
    }


}
