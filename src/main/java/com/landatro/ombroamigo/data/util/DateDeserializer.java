/*
 * Gson deserializer that reads a JSON element as a string and parses it with DateUtils.toDate. It
 * returns null when the element fails the initial check.
 */
package com.landatro.ombroamigo.data.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import dateutil.DateUtils;

import java.lang.reflect.Type;
import java.util.Date;

import timber.log.Timber;

public final class DateDeserializer implements JsonDeserializer<Date> {

  @Override
  public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    if (!json.h()) {
      return null;
    }
    try {
      String value = json.getAsString();
      return DateUtils.toDate(value);
    } catch (Exception e) {
      Timber.Forest.c(e);
      return null;
    }
  }

}
