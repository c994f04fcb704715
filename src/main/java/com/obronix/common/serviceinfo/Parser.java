/*
 * Converts service-info JSON to and from model objects through one shared Gson instance. That
 * instance is built lazily on the first gsonSupplier.get() and reused after that. It has a list
 * adapter registered for ArrayList<ServerUrlModel> that reads and writes a JSON array element by
 * element. parse swallows every failure and returns null, so callers treat null as "no usable
 * model". toJson is used by ServiceInfoStore to write its disk cache.
 */
package com.obronix.common.serviceinfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.guava.Suppliers;
import com.obronix.common.serviceinfo.model.ServerUrlModel;
import com.obronix.common.serviceinfo.model.ServiceInfoModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Parser {
  /**
   * Subclasses supply only the element class. Each element is converted by whatever adapter the
   * shared Gson has for that class, looked up again on every read and write.
   */
  public static abstract class GsonListAdapter<T> extends TypeAdapter<List<T>> {
    public abstract Class<T> getType();

    private TypeAdapter<T> getAdapter() {
      return gsonSupplier.get().getAdapter(getType());
    }

    @Override
    public void write(JsonWriter out, List<T> value) throws IOException {
      // A null list writes nothing at all, not even a JSON null.
      if (value == null) {
        return;
      }

      out.beginArray();
      for (T object : value) {
        getAdapter().write(out, object);
      }
      out.endArray();
    }

    @Override
    public List<T> read(JsonReader in) throws IOException {
      List<T> result = new ArrayList<>();
      // Input must be a JSON array; beginArray throws otherwise, and parse turns that into a null
      // result.
      in.beginArray();
      while (in.hasNext()) {
        result.add(getAdapter().read(in));
      }
      in.endArray();
      return result;
    }
  }

  /**
   * memoize builds the Gson once, and synchronizedSupplier serialises calls, so concurrent first
   * calls from the refresh threads and from readers get the same instance.
   */
  public static final Supplier<Gson> gsonSupplier = Suppliers.synchronizedSupplier(
      Suppliers.memoize(
          new Supplier<Gson>() {
            @Override
            public Gson get() {
              return new GsonBuilder()
                  .registerTypeAdapter(new TypeToken<ArrayList<ServerUrlModel>>() {
                  }.getType(), new GsonListAdapter<ServerUrlModel>() {
                    @Override
                    public Class<ServerUrlModel> getType() {
                      return ServerUrlModel.class;
                    }
                  })
                  .create();
            }
          }));

  public static ServiceInfoModel parse(String json) {
    // Any exception, such as malformed JSON, becomes null rather than propagating.
    try {
      ServiceInfoModel serviceInfoModel = gsonSupplier.get().fromJson(json, ServiceInfoModel.class);
      return serviceInfoModel;
    } catch (Exception e) {
      return null;
    }
  }

  public static String toJson(Object cache) {
    return gsonSupplier.get().toJson(cache);
  }

}
