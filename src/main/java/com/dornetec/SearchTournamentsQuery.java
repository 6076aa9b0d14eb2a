/*
 * Describes one GraphQL query that searches tournaments by an optional start date, end date,
 * series code and fish-on flag plus a required page number, and turns the server's reply into
 * value objects. A caller builds the query through Builder or the constructor; both end in a
 * Variables object that holds the arguments. The Apollo client asks the query for its document,
 * operation id and request body, and Variables.marshaller writes only the arguments that are
 * defined. On the way back, parse hands the JSON to Apollo's response parser, which calls
 * Data.Mapper, and that mapper passes each list element to Tournament.Mapper. The mappers and
 * marshallers share the $responseFields arrays, so their order and types must match the selection
 * set in QUERY_DOCUMENT.
 */
package com.dornetec;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.InputFieldWriter;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.QueryDocumentMinifier;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;
import com.dornetec.type.CustomType;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

/**
 * Data appears as both the raw and the wrapped type parameter, which is why wrapData below can
 * return its argument unchanged.
 */
public final class SearchTournamentsQuery
    implements Query<SearchTournamentsQuery.Data, SearchTournamentsQuery.Data, SearchTournamentsQuery.Variables> {
  /**
   * Identifier the client can send in place of the full document when queries are persisted. It
   * has to stay paired with QUERY_DOCUMENT, so any edit to the query text needs a matching new
   * value.
   */
  public static final String OPERATION_ID =
      "72a7a8529488498c9dd3880fa955801ba277b058e4ce460dcd2c1fa89a2b2563";

  /**
   * Minified once, when the class loads. Every field selected here must have an entry in
   * Tournament.$responseFields and a matching read in Tournament.Mapper, otherwise parsing falls
   * out of step with the text.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query SearchTournaments($startDate: String, $endDate: String, $seriesCode: String, $isFishOn: Boolean, $page:Int!) {\n"
        + "  tournaments(start_date: $startDate, end_date: $endDate, series_code: $seriesCode, is_fish_on: $isFishOn, page: $page) {\n"
        + "    __typename\n"
        + "    id\n"
        + "    code\n"
        + "    name\n"
        + "    start_date\n"
        + "    end_date\n"
        + "    fishing_days\n"
        + "    formatted_dates\n"
        + "    logo\n"
        + "  }\n"
        + "}"
  );

  /**
   * Shared instance, so name() returns the same object on every call.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "SearchTournaments";
    }
  };

  /**
   * Built once in the constructor and never replaced; variables() returns this same instance, and
   * request composition reads it.
   */
  private final SearchTournamentsQuery.Variables variables;

  /**
   * The four nullable arguments arrive as Input wrappers so that "not sent" (absent) can be told
   * apart from "sent as null"; page is a plain int because the query declares it Int!.
   */
  public SearchTournamentsQuery(Input<String> startDate, Input<String> endDate,
      Input<String> seriesCode, Input<Boolean> isFishOn, int page) {
    // Each wrapper must be non-null even when the argument is left out; the way to leave an
    // argument out is Input.absent(), not null.
    Utils.checkNotNull(startDate, "startDate == null");
    Utils.checkNotNull(endDate, "endDate == null");
    Utils.checkNotNull(seriesCode, "seriesCode == null");
    Utils.checkNotNull(isFishOn, "isFishOn == null");
    variables = new SearchTournamentsQuery.Variables(startDate, endDate, seriesCode, isFishOn, page);
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public SearchTournamentsQuery.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<SearchTournamentsQuery.Data> responseFieldMapper() {
    return new SearchTournamentsQuery.Data.Mapper();
  }

  /**
   * Identity, since no separate wrapper type exists for this query.
   */
  @Override
  public SearchTournamentsQuery.Data wrapData(SearchTournamentsQuery.Data data) {
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Every parse overload ends up here; the parser drives responseFieldMapper() to build Data from
   * the JSON.
   */
  @Override
  public Response<SearchTournamentsQuery.Data> parse(BufferedSource source,
      ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  public Response<SearchTournamentsQuery.Data> parse(BufferedSource source) throws IOException {
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  /**
   * Copies the bytes into an okio Buffer so the ByteString forms can reuse the BufferedSource
   * path.
   */
  @Override
  public Response<SearchTournamentsQuery.Data> parse(ByteString byteString,
      ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override
  public Response<SearchTournamentsQuery.Data> parse(ByteString byteString) throws IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  /**
   * autoPersistQueries decides whether the body uses OPERATION_ID, and withQueryDocument decides
   * whether QUERY_DOCUMENT is included.
   */
  @Override
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument,
      ScalarTypeAdapters scalarTypeAdapters) {
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  /**
   * Defaults to sending the full document with no persisted-query behaviour.
   */
  @Override
  public ByteString composeRequestBody(ScalarTypeAdapters scalarTypeAdapters) {
    return composeRequestBody(false, true, scalarTypeAdapters);
  }

  @Override
  public ByteString composeRequestBody() {
    return composeRequestBody(false, true, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  /**
   * Builder starts with every optional argument absent and page at 0, so build() with no setters
   * yields a request that carries only page=0.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each nullable argument has two setters: the plain-value form wraps its value with
   * Input.fromNullable, and the *Input form stores a caller-built Input after a null check.
   */
  public static final class Builder {
    /**
     * Absent by default, so an argument whose setter is never called is left out of valueMap and
     * of the request body.
     */
    private Input<String> startDate = Input.absent();

    private Input<String> endDate = Input.absent();

    private Input<String> seriesCode = Input.absent();

    private Input<Boolean> isFishOn = Input.absent();

    /**
     * No sentinel value exists, so an unset page cannot be told apart from an explicit page(0).
     */
    private int page;

    Builder() {
    }

    /**
     * Input.fromNullable marks the value as defined even when it is null, so startDate(null) sends
     * an explicit null rather than leaving the argument out.
     */
    public Builder startDate(String startDate) {
      this.startDate = Input.fromNullable(startDate);
      return this;
    }

    public Builder endDate(String endDate) {
      this.endDate = Input.fromNullable(endDate);
      return this;
    }

    public Builder seriesCode(String seriesCode) {
      this.seriesCode = Input.fromNullable(seriesCode);
      return this;
    }

    public Builder isFishOn(Boolean isFishOn) {
      this.isFishOn = Input.fromNullable(isFishOn);
      return this;
    }

    public Builder page(int page) {
      this.page = page;
      return this;
    }

    /**
     * Use this form with Input.absent() to clear a value set earlier.
     */
    public Builder startDateInput(Input<String> startDate) {
      this.startDate = Utils.<Input<String>>checkNotNull(startDate, "startDate == null");
      return this;
    }

    public Builder endDateInput(Input<String> endDate) {
      this.endDate = Utils.<Input<String>>checkNotNull(endDate, "endDate == null");
      return this;
    }

    public Builder seriesCodeInput(Input<String> seriesCode) {
      this.seriesCode = Utils.<Input<String>>checkNotNull(seriesCode, "seriesCode == null");
      return this;
    }

    public Builder isFishOnInput(Input<Boolean> isFishOn) {
      this.isFishOn = Utils.<Input<Boolean>>checkNotNull(isFishOn, "isFishOn == null");
      return this;
    }

    /**
     * Every call creates a new query from the current state, so one Builder can produce several
     * queries that differ only in, for example, page.
     */
    public SearchTournamentsQuery build() {
      return new SearchTournamentsQuery(startDate, endDate, seriesCode, isFishOn, page);
    }
  }

  /**
   * Holds the arguments in two forms: valueMap, which ResponseField argument maps resolve against,
   * and marshaller, which writes the JSON request variables. Both apply the same rule, so they
   * must stay in step.
   */
  public static final class Variables extends Operation.Variables {
    private final Input<String> startDate;

    private final Input<String> endDate;

    private final Input<String> seriesCode;

    private final Input<Boolean> isFishOn;

    private final int page;

    /**
     * LinkedHashMap keeps insertion order, so entries appear as startDate, endDate, seriesCode,
     * isFishOn, page. Transient, so the map is excluded if the object is serialized.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(Input<String> startDate, Input<String> endDate,
        Input<String> seriesCode, Input<Boolean> isFishOn, int page) {
      this.startDate = startDate;
      this.endDate = endDate;
      this.seriesCode = seriesCode;
      this.isFishOn = isFishOn;
      this.page = page;
      // Only defined inputs are added; for example startDate("2020") with nothing else gives
      // valueMap {startDate=2020, page=0}.
      if (startDate.defined) {
        this.valueMap.put("startDate", startDate.value);
      }
      if (endDate.defined) {
        this.valueMap.put("endDate", endDate.value);
      }
      if (seriesCode.defined) {
        this.valueMap.put("seriesCode", seriesCode.value);
      }
      if (isFishOn.defined) {
        this.valueMap.put("isFishOn", isFishOn.value);
      }
      // Always present because page is required by the query.
      this.valueMap.put("page", page);
    }

    public Input<String> startDate() {
      return startDate;
    }

    public Input<String> endDate() {
      return endDate;
    }

    public Input<String> seriesCode() {
      return seriesCode;
    }

    public Input<Boolean> isFishOn() {
      return isFishOn;
    }

    public int page() {
      return page;
    }

    /**
     * Callers get a read-only view, so the map can only change inside the constructor.
     */
    @Override
    public Map<String, Object> valueMap() {
      return Collections.unmodifiableMap(valueMap);
    }

    /**
     * Writes the same keys under the same rule as valueMap; a defined Input holding null is still
     * written, and that is how an explicit null reaches the server.
     */
    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          if (startDate.defined) {
            writer.writeString("startDate", startDate.value);
          }
          if (endDate.defined) {
            writer.writeString("endDate", endDate.value);
          }
          if (seriesCode.defined) {
            writer.writeString("seriesCode", seriesCode.value);
          }
          if (isFishOn.defined) {
            writer.writeBoolean("isFishOn", isFishOn.value);
          }
          // Written without a check, because page is always present.
          writer.writeInt("page", page);
        }
      };
    }
  }

  /**
   * Root of the response; it has a single field, the list returned by the tournaments query field.
   */
  public static class Data implements Operation.Data {
    /**
     * The argument map links each server argument name (start_date, page, …) to a Variables key
     * with kind "Variable", so the library can look up the values in valueMap when it caches or
     * reads the field. The false flag marks the list as non-optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("tournaments", "tournaments", new UnmodifiableMapBuilder<String, Object>(5)
        .put("start_date", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "startDate")
        .build())
        .put("end_date", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "endDate")
        .build())
        .put("series_code", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "seriesCode")
        .build())
        .put("is_fish_on", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "isFishOn")
        .build())
        .put("page", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "page")
        .build())
      .build(), false, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Never null, which the constructor enforces.
     */
    final List<SearchTournamentsQuery.Tournament> tournaments;

    /**
     * toString result cached on first use; the fields are final, so the text cannot change
     * afterwards.
     */
    private transient volatile String $toString;

    private transient volatile int $hashCode;

    /**
     * Separate flag because a computed hash can legitimately be 0, so $hashCode alone cannot show
     * whether the value has been computed yet.
     */
    private transient volatile boolean $hashCodeMemoized;

    /**
     * A null list fails here, so a reply whose tournaments field is null cannot produce Data.
     */
    public Data(List<SearchTournamentsQuery.Tournament> tournaments) {
      this.tournaments = Utils.checkNotNull(tournaments, "tournaments == null");
    }

    /**
     * Fetch tournaments by date and series
     */
    public List<SearchTournamentsQuery.Tournament> tournaments() {
      return this.tournaments;
    }

    /**
     * Serializes in the reverse direction from Mapper, so each Tournament writes itself through
     * its own marshaller.
     */
    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // The cast below only holds because the list always comes from the typed tournaments
          // field.
          writer.writeList($responseFields[0], tournaments, new ResponseWriter.ListWriter() {
            @Override
            public void write(List value, ResponseWriter.ListItemWriter listItemWriter) {
              for (SearchTournamentsQuery.Tournament $item : (List<SearchTournamentsQuery.Tournament>) value) {
                listItemWriter.writeObject($item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "tournaments=" + tournaments
          + "}";
      }
      return $toString;
    }

    /**
     * Depends only on the list, which compares its Tournament elements with their own equals.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof SearchTournamentsQuery.Data) {
        SearchTournamentsQuery.Data that = (SearchTournamentsQuery.Data) o;
        return this.tournaments.equals(that.tournaments);
      }
      return false;
    }

    /**
     * Starts at 1, multiplies and XORs in the list hash, then caches the result; later calls
     * return the stored value.
     */
    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= tournaments.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Called by the response parser through responseFieldMapper(); each call creates a new mapper.
     */
    public static final class Mapper implements ResponseFieldMapper<SearchTournamentsQuery.Data> {
      /**
       * Created once per Data.Mapper and reused for every list element.
       */
      final SearchTournamentsQuery.Tournament.Mapper tournamentFieldMapper = new SearchTournamentsQuery.Tournament.Mapper();

      @Override
      public SearchTournamentsQuery.Data map(ResponseReader reader) {
        // readList reads each element through readObject, which opens a nested reader on that
        // element's JSON object for Tournament.Mapper.
        final List<SearchTournamentsQuery.Tournament> tournaments = reader.readList($responseFields[0], new ResponseReader.ListReader<SearchTournamentsQuery.Tournament>() {
          @Override
          public SearchTournamentsQuery.Tournament read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<SearchTournamentsQuery.Tournament>() {
              @Override
              public SearchTournamentsQuery.Tournament read(ResponseReader reader) {
                return tournamentFieldMapper.map(reader);
              }
            });
          }
        });
        // An absent or null list makes readList return null, and the Data constructor then fails
        // on it.
        return new SearchTournamentsQuery.Data(tournaments);
      }
    }
  }

  /**
   * One element of the tournaments list. __typename is required; every other field may be null,
   * matching the optional flags in $responseFields.
   */
  public static class Tournament {
    /**
     * Index order here is the order Mapper reads and marshaller writes, so inserting or reordering
     * a field means updating both. Only id uses the custom ID scalar; the others are plain
     * strings.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, true, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("code", "code", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("start_date", "start_date", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("end_date", "end_date", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("fishing_days", "fishing_days", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("formatted_dates", "formatted_dates", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("logo", "logo", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Only field checked for null in the constructor; equals and hashCode use it without a null
     * test.
     */
    final String __typename;

    final String id;

    final String code;

    final String name;

    final String start_date;

    final String end_date;

    final String fishing_days;

    final String formatted_dates;

    final String logo;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Parameters follow the $responseFields order, which is the order Mapper reads them in.
     */
    public Tournament(String __typename, String id, String code,
        String name, String start_date, String end_date,
        String fishing_days, String formatted_dates, String logo) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = id;
      this.code = code;
      this.name = name;
      this.start_date = start_date;
      this.end_date = end_date;
      this.fishing_days = fishing_days;
      this.formatted_dates = formatted_dates;
      this.logo = logo;
    }

    public String __typename() {
      return this.__typename;
    }

    public String id() {
      return this.id;
    }

    public String code() {
      return this.code;
    }

    public String name() {
      return this.name;
    }

    public String start_date() {
      return this.start_date;
    }

    public String end_date() {
      return this.end_date;
    }

    public String fishing_days() {
      return this.fishing_days;
    }

    public String formatted_dates() {
      return this.formatted_dates;
    }

    public String logo() {
      return this.logo;
    }

    /**
     * Writes the fields in $responseFields index order, producing the same shape Mapper reads.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // The cast is valid only because index 1 was built with forCustomType; moving id in the
          // array would break it.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], id);
          writer.writeString($responseFields[2], code);
          writer.writeString($responseFields[3], name);
          writer.writeString($responseFields[4], start_date);
          writer.writeString($responseFields[5], end_date);
          writer.writeString($responseFields[6], fishing_days);
          writer.writeString($responseFields[7], formatted_dates);
          writer.writeString($responseFields[8], logo);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Tournament{"
          + "__typename=" + __typename + ", "
          + "id=" + id + ", "
          + "code=" + code + ", "
          + "name=" + name + ", "
          + "start_date=" + start_date + ", "
          + "end_date=" + end_date + ", "
          + "fishing_days=" + fishing_days + ", "
          + "formatted_dates=" + formatted_dates + ", "
          + "logo=" + logo
          + "}";
      }
      return $toString;
    }

    /**
     * Compares every field; each nullable one counts as equal when both sides are null, otherwise
     * String.equals decides.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof SearchTournamentsQuery.Tournament) {
        SearchTournamentsQuery.Tournament that = (SearchTournamentsQuery.Tournament) o;
        // __typename is compared directly because the constructor guarantees it is non-null.
        return this.__typename.equals(that.__typename)
         && (this.id == null ? that.id == null : this.id.equals(that.id))
         && (this.code == null ? that.code == null : this.code.equals(that.code))
         && (this.name == null ? that.name == null : this.name.equals(that.name))
         && (this.start_date == null ? that.start_date == null : this.start_date.equals(that.start_date))
         && (this.end_date == null ? that.end_date == null : this.end_date.equals(that.end_date))
         && (this.fishing_days == null ? that.fishing_days == null : this.fishing_days.equals(that.fishing_days))
         && (this.formatted_dates == null ? that.formatted_dates == null : this.formatted_dates.equals(that.formatted_dates))
         && (this.logo == null ? that.logo == null : this.logo.equals(that.logo));
      }
      return false;
    }

    /**
     * For each of the nine fields in order, multiplies the running value and XORs in the field
     * hash, with a null field counting as 0, then caches the result behind the memo flag.
     */
    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (id == null) ? 0 : id.hashCode();
        h *= 1000003;
        h ^= (code == null) ? 0 : code.hashCode();
        h *= 1000003;
        h ^= (name == null) ? 0 : name.hashCode();
        h *= 1000003;
        h ^= (start_date == null) ? 0 : start_date.hashCode();
        h *= 1000003;
        h ^= (end_date == null) ? 0 : end_date.hashCode();
        h *= 1000003;
        h ^= (fishing_days == null) ? 0 : fishing_days.hashCode();
        h *= 1000003;
        h ^= (formatted_dates == null) ? 0 : formatted_dates.hashCode();
        h *= 1000003;
        h ^= (logo == null) ? 0 : logo.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Reads each field by its descriptor, so the order in which the JSON keys arrive does not
     * matter.
     */
    public static final class Mapper implements ResponseFieldMapper<SearchTournamentsQuery.Tournament> {
      @Override
      public SearchTournamentsQuery.Tournament map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Goes through the ID custom type and the ScalarTypeAdapters passed to parse, which turn
        // the scalar into a String.
        final String id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String code = reader.readString($responseFields[2]);
        final String name = reader.readString($responseFields[3]);
        final String start_date = reader.readString($responseFields[4]);
        final String end_date = reader.readString($responseFields[5]);
        final String fishing_days = reader.readString($responseFields[6]);
        final String formatted_dates = reader.readString($responseFields[7]);
        final String logo = reader.readString($responseFields[8]);
        // A missing or null __typename makes this constructor call fail, while any other missing
        // field just becomes null.
        return new SearchTournamentsQuery.Tournament(__typename, id, code, name, start_date, end_date, fishing_days, formatted_dates, logo);
      }
    }
  }
}
