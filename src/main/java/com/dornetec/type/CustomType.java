package com.dornetec.type;

import com.apollographql.apollo.api.ScalarType;

/**
 * The custom scalars of the schema. With no adapter registered, ID values are read as
 * java.lang.String.
 */
public enum CustomType implements ScalarType {
  ID {
    @Override
    public String typeName() {
      // typeName is the scalar's name in the schema; className is the Java type its values are
      // read into.
      return "ID";
    }

    @Override
    public String className() {
      return "java.lang.String";
    }
  }
}
