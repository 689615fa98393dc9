/*
 * Implements Environment as an immutable value holding ten required references: a Gson, a HostEnv,
 * a ConfigSource, a UserSession, a PreferenceHolder, four Retrofit instances and a Build. Callers
 * obtain it through Environment.builder(), whose AutoBuilder records each property it receives in
 * a BitSet and refuses to build until all ten are present; the private constructor then rejects
 * nulls. equals and hashCode are derived from all ten fields. writeToParcel and the Parcel
 * constructor walk the same ten values in the same fixed order, so a change to one list must be
 * mirrored in the other.
 */
package com.lormevio.lib_core.env;

import android.os.Parcel;
import android.os.Parcelable;

import com.lormevio.lib_core.model.ConfigSource;
import com.lormevio.lib_core.model.UserSession;
import com.lormevio.lib_core.preference.PreferenceHolder;
import com.google.gson.Gson;

import java.util.BitSet;

import retrofit2.Retrofit;

final class AutoParcel_Environment extends Environment {
    /**
     * All ten fields are final and set once by the constructor, so an instance never changes after
     * it is built, though the referenced objects themselves may still be mutable.
     */
    private final Gson gson;
    private final HostEnv hostEnv;
    private final ConfigSource currentConfigType;
    private final UserSession currentUserType;
    private final PreferenceHolder preferenceTypeDelegate;
    private final Retrofit tikuRetrofit;
    private final Retrofit oldRetrofit;
    private final Retrofit fudaoRetrofit;
    private final Retrofit fudaoRetrofit4Observable;
    private final Build build;

    private AutoParcel_Environment(
            Gson gson,
            HostEnv hostEnv,
            ConfigSource currentConfigType,
            UserSession currentUserType,
            PreferenceHolder preferenceTypeDelegate,
            Retrofit tikuRetrofit,
            Retrofit oldRetrofit,
            Retrofit fudaoRetrofit,
            Retrofit fudaoRetrofit4Observable,
            Build build) {
        // Properties are checked in declaration order, and the first null aborts construction with
        // a NullPointerException naming it, so every accessor below can return its field without a
        // null check.
        if (gson == null) {
            throw new NullPointerException("Null gson");
        }
        this.gson = gson;
        if (hostEnv == null) {
            throw new NullPointerException("Null hostEnv");
        }
        this.hostEnv = hostEnv;
        if (currentConfigType == null) {
            throw new NullPointerException("Null currentConfigType");
        }
        this.currentConfigType = currentConfigType;
        if (currentUserType == null) {
            throw new NullPointerException("Null currentUserType");
        }
        this.currentUserType = currentUserType;
        if (preferenceTypeDelegate == null) {
            throw new NullPointerException("Null preferenceTypeDelegate");
        }
        this.preferenceTypeDelegate = preferenceTypeDelegate;
        if (tikuRetrofit == null) {
            throw new NullPointerException("Null tikuRetrofit");
        }
        this.tikuRetrofit = tikuRetrofit;
        if (oldRetrofit == null) {
            throw new NullPointerException("Null oldRetrofit");
        }
        this.oldRetrofit = oldRetrofit;
        if (fudaoRetrofit == null) {
            throw new NullPointerException("Null fudaoRetrofit");
        }
        this.fudaoRetrofit = fudaoRetrofit;
        if (fudaoRetrofit4Observable == null) {
            throw new NullPointerException("Null fudaoRetrofit4Observable");
        }
        this.fudaoRetrofit4Observable = fudaoRetrofit4Observable;
        if (build == null) {
            throw new NullPointerException("Null build");
        }
        this.build = build;
    }

    @Override
    public Gson gson() {
        return gson;
    }

    @Override
    public HostEnv hostEnv() {
        return hostEnv;
    }

    @Override
    public ConfigSource currentConfigType() {
        return currentConfigType;
    }

    @Override
    public UserSession currentUserType() {
        return currentUserType;
    }

    @Override
    public PreferenceHolder preferenceTypeDelegate() {
        return preferenceTypeDelegate;
    }

    @Override
    public Retrofit tikuRetrofit() {
        return tikuRetrofit;
    }

    @Override
    public Retrofit oldRetrofit() {
        return oldRetrofit;
    }

    @Override
    public Retrofit fudaoRetrofit() {
        return fudaoRetrofit;
    }

    @Override
    public Retrofit fudaoRetrofit4Observable() {
        return fudaoRetrofit4Observable;
    }

    @Override
    public Build build() {
        return build;
    }

    /**
     * Concatenates each field's own toString in declaration order under the label Environment, so
     * the text depends entirely on what those types print.
     */
    @Override
    public String toString() {
        return "Environment{"
                + "gson=" + gson + ", "
                + "hostEnv=" + hostEnv + ", "
                + "currentConfigType=" + currentConfigType + ", "
                + "currentUserType=" + currentUserType + ", "
                + "preferenceTypeDelegate=" + preferenceTypeDelegate + ", "
                + "tikuRetrofit=" + tikuRetrofit + ", "
                + "oldRetrofit=" + oldRetrofit + ", "
                + "fudaoRetrofit=" + fudaoRetrofit + ", "
                + "fudaoRetrofit4Observable=" + fudaoRetrofit4Observable + ", "
                + "build=" + build
                + "}";
    }

    /**
     * Accepts any Environment, not only this class, and reads the other side through its
     * accessors. Calling equals on this side's fields cannot throw, because the constructor
     * rejected nulls. Fields whose types keep Object's equals, such as HostEnv, are compared by
     * identity, so two environments built from separate but identical HostEnv objects are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Environment) {
            Environment that = (Environment) o;
            return (this.gson.equals(that.gson()))
                    && (this.hostEnv.equals(that.hostEnv()))
                    && (this.currentConfigType.equals(that.currentConfigType()))
                    && (this.currentUserType.equals(that.currentUserType()))
                    && (this.preferenceTypeDelegate.equals(that.preferenceTypeDelegate()))
                    && (this.tikuRetrofit.equals(that.tikuRetrofit()))
                    && (this.oldRetrofit.equals(that.oldRetrofit()))
                    && (this.fudaoRetrofit.equals(that.fudaoRetrofit()))
                    && (this.fudaoRetrofit4Observable.equals(that.fudaoRetrofit4Observable()))
                    && (this.build.equals(that.build()));
        }
        return false;
    }

    /**
     * Starts from 1 and, for each field in the same order equals uses, multiplies by 1000003 and
     * XORs in that field's hash, letting int overflow wrap. After the first step h is 1000003, and
     * then it becomes 1000003 ^ gson.hashCode(). Because every field that equals compares also
     * feeds the hash, equal instances give equal codes as long as each field's hashCode agrees
     * with its equals.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= gson.hashCode();
        h *= 1000003;
        h ^= hostEnv.hashCode();
        h *= 1000003;
        h ^= currentConfigType.hashCode();
        h *= 1000003;
        h ^= currentUserType.hashCode();
        h *= 1000003;
        h ^= preferenceTypeDelegate.hashCode();
        h *= 1000003;
        h ^= tikuRetrofit.hashCode();
        h *= 1000003;
        h ^= oldRetrofit.hashCode();
        h *= 1000003;
        h ^= fudaoRetrofit.hashCode();
        h *= 1000003;
        h ^= fudaoRetrofit4Observable.hashCode();
        h *= 1000003;
        h ^= build.hashCode();
        return h;
    }

    /**
     * Android's Parcelable contract looks for this public static CREATOR field when unmarshalling.
     * createFromParcel hands the Parcel to the private Parcel constructor, and newArray returns an
     * array of the requested size whose slots are all null.
     */
    public static final Parcelable.Creator<AutoParcel_Environment> CREATOR
            = new Parcelable.Creator<AutoParcel_Environment>() {
        @Override
        public AutoParcel_Environment createFromParcel(Parcel in) {
            return new AutoParcel_Environment(in);
        }

        @Override
        public AutoParcel_Environment[] newArray(int size) {
            return new AutoParcel_Environment[size];
        }
    };

    /**
     * Passed to each readValue call so that the classes of the stored values are resolved through
     * the loader that loaded this class.
     */
    private static final ClassLoader classLoader = AutoParcel_Environment.class.getClassLoader();

    /**
     * Reads the ten values back in exactly the order writeToParcel wrote them and casts each to
     * its slot's type. A swap between slots of different types would fail with a
     * ClassCastException, while a swap among the four Retrofit slots would go unnoticed. Any value
     * read back as null is rejected by the delegated constructor.
     */
    private AutoParcel_Environment(Parcel in) {
        this(
                (Gson) in.readValue(classLoader),
                (HostEnv) in.readValue(classLoader),
                (ConfigSource) in.readValue(classLoader),
                (UserSession) in.readValue(classLoader),
                (PreferenceHolder) in.readValue(classLoader),
                (Retrofit) in.readValue(classLoader),
                (Retrofit) in.readValue(classLoader),
                (Retrofit) in.readValue(classLoader),
                (Retrofit) in.readValue(classLoader),
                (Build) in.readValue(classLoader));
    }

    /**
     * Returns 0 to report that the parcelled contents carry no special objects such as file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in declaration order and ignores flags; this order is the layout the
     * Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(gson);
        dest.writeValue(hostEnv);
        dest.writeValue(currentConfigType);
        dest.writeValue(currentUserType);
        dest.writeValue(preferenceTypeDelegate);
        dest.writeValue(tikuRetrofit);
        dest.writeValue(oldRetrofit);
        dest.writeValue(fudaoRetrofit);
        dest.writeValue(fudaoRetrofit4Observable);
        dest.writeValue(build);
    }

    /**
     * A mutable, unsynchronized builder: setters may be called in any order, and calling one again
     * overwrites its value. Each setter returns this for chaining.
     */
    static final class AutoBuilder extends Builder {
        private Gson gson;
        private HostEnv hostEnv;
        private ConfigSource currentConfigType;
        private UserSession currentUserType;
        private PreferenceHolder preferenceTypeDelegate;
        private Retrofit tikuRetrofit;
        private Retrofit oldRetrofit;
        private Retrofit fudaoRetrofit;
        private Retrofit fudaoRetrofit4Observable;
        private Build build;
        /**
         * Bit i is set once property i has been supplied, with indices 0 to 9 matching the
         * propertyNames array in build(); bits are never cleared.
         */
        private final BitSet setProperties = new BitSet();

        AutoBuilder() {
        }

        @Override
        public Builder gson(Gson gson) {
            this.gson = gson;
            // The bit is set even when gson is null, so a null passes the completeness check in
            // build() and is caught only by the constructor's NullPointerException.
            setProperties.set(0);
            return this;
        }

        @Override
        public Builder hostEnv(HostEnv hostEnv) {
            this.hostEnv = hostEnv;
            setProperties.set(1);
            return this;
        }

        @Override
        public Builder currentConfigType(ConfigSource currentConfigType) {
            this.currentConfigType = currentConfigType;
            setProperties.set(2);
            return this;
        }

        @Override
        public Builder currentUserType(UserSession currentUserType) {
            this.currentUserType = currentUserType;
            setProperties.set(3);
            return this;
        }

        @Override
        public Builder preferenceTypeDelegate(PreferenceHolder preferenceTypeDelegate) {
            this.preferenceTypeDelegate = preferenceTypeDelegate;
            setProperties.set(4);
            return this;
        }

        @Override
        public Builder tikuRetrofit(Retrofit tikuRetrofit) {
            this.tikuRetrofit = tikuRetrofit;
            setProperties.set(5);
            return this;
        }

        @Override
        public Builder oldRetrofit(Retrofit oldRetrofit) {
            this.oldRetrofit = oldRetrofit;
            setProperties.set(6);
            return this;
        }

        @Override
        public Builder fudaoRetrofit(Retrofit fudaoRetrofit) {
            this.fudaoRetrofit = fudaoRetrofit;
            setProperties.set(7);
            return this;
        }

        @Override
        public Builder fudaoRetrofit4Observable(Retrofit fudaoRetrofit4Observable) {
            this.fudaoRetrofit4Observable = fudaoRetrofit4Observable;
            setProperties.set(8);
            return this;
        }

        @Override
        public Builder build(Build build) {
            this.build = build;
            setProperties.set(9);
            return this;
        }

        /**
         * Fewer than ten set bits means at least one setter was never called. For example, if only
         * gson and hostEnv were set, bits 0 and 1 give a cardinality of 2, and the message becomes
         * "Missing required properties: currentConfigType currentUserType preferenceTypeDelegate
         * tikuRetrofit oldRetrofit fudaoRetrofit fudaoRetrofit4Observable build".
         */
        @Override
        public Environment build() {
            if (setProperties.cardinality() < 10) {
                String[] propertyNames = {
                        "gson",
                        "hostEnv",
                        "currentConfigType",
                        "currentUserType",
                        "preferenceTypeDelegate",
                        "tikuRetrofit",
                        "oldRetrofit",
                        "fudaoRetrofit",
                        "fudaoRetrofit4Observable",
                        "build"
                };
                StringBuilder missing = new StringBuilder();
                // Walks all ten indices and prefixes each missing name with a space, which also
                // separates the list from the colon in the message.
                for (int i = 0; i < 10; i++) {
                    if (!setProperties.get(i)) {
                        missing.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Each call creates a new instance from the builder's current values, so one builder
            // can produce several environments that share the same referenced objects.
            return new AutoParcel_Environment(
                    gson,
                    hostEnv,
                    currentConfigType,
                    currentUserType,
                    preferenceTypeDelegate,
                    tikuRetrofit,
                    oldRetrofit,
                    this.fudaoRetrofit,
                    fudaoRetrofit4Observable,
                    build);
        }
    }
}
