package com.kr.libnetwork;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives a request's outcome, on OkHttp's thread. The body is parsed with Gson into the type
 * given to the constructor, or else the type argument of the subclass (new JsonCallback<Foo>(){}
 * parses into Foo); a callback whose type cannot be told gets the body as a String.
 */
public abstract class JsonCallback<T> {
    private final Type type;

    public JsonCallback() {
        this.type = resolveType(getClass());
    }

    public JsonCallback(Type type) {
        this.type = type != null ? type : resolveType(getClass());
    }

    public Type getType() {
        return type;
    }

    /** A 2xx answer whose body could be read. */
    public void onSuccess(ApiResponse<T> response) {
    }

    /** No answer, a non-2xx answer, or a body that could not be read. */
    public void onError(ApiResponse<T> response) {
    }

    private static Type resolveType(Class<?> clazz) {
        Class<?> c = clazz;
        while (c != null && c != JsonCallback.class) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == JsonCallback.class) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    return arg;
                }
                return String.class;
            }
            c = c.getSuperclass();
        }
        return String.class;
    }
}
