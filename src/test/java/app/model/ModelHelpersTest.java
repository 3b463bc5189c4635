/*
 * Tests the model package's small helpers: parcel creators, a field encoder, drain and set-once
 * helpers for reactive streams, saturating addition, formatting, a byte check and a config
 * snapshot. Every observed effect goes into the shared events list, including errors sent to the
 * thread's uncaught-exception handler, so each test checks a single ordered list. The handler is
 * swapped when the test instance is built and restored after each test.
 */
package app.model;

import static org.junit.Assert.*;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import config.ConfigSnapshotBuilder;
import encoding.EncoderContext;
import encoding.ValueEncoder;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.AtomicThrowable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelHelpersTest {
    private final List<Object> events = new ArrayList<>();
    /**
     * Saved before the initializer replaces it, so that restoreHandler can put it back.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();

    {
        // Errors that are reported rather than thrown show up as "reported" followed by the
        // message.
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> events.add("reported " + error.getMessage()));
    }

    @After
    public void restoreHandler() {
        Thread.currentThread().setUncaughtExceptionHandler(handler);
    }

    private static Parcel parcel(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds so that the creator reads from the start of what was just written.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void parcelsReadBackThroughTheirCreators() {
        // The second string is null, to check that null survives the round trip.
        FourteenStringParcel fourteen = FourteenStringParcel.CREATOR.createFromParcel(parcel(new FourteenStringParcel(
                "1", null, "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14")));
        assertEquals("1", fourteen.textOne);
        assertNull(fourteen.textTwo);
        assertEquals("14", fourteen.textFourteen);
        IntStringsParcel ints = IntStringsParcel.CREATOR.createFromParcel(parcel(new IntStringsParcel(-7, "a", null, "c")));
        assertEquals(List.of(-7, "a", "c"), List.of(ints.number, ints.textOne, ints.textThree));
        assertNull(ints.textTwo);
        DoublePairParcel doubles = DoublePairParcel.CREATOR.createFromParcel(parcel(new DoublePairParcel(1.5, -2.25)));
        assertEquals(List.of(1.5, -2.25), List.of(doubles.firstValue, doubles.secondValue));
        SevenStringParcel seven = SevenStringParcel.CREATOR.createFromParcel(parcel(new SevenStringParcel(null, "2", "3", "4", "5", "6", "7")));
        assertNull(seven.textOne);
        assertEquals(List.of("2", "7"), List.of(seven.textTwo, seven.textSeven));
        // newArray gives an array of the requested length and element type.
        assertEquals(3, SevenStringParcel.CREATOR.newArray(3).length);
        assertTrue(FourteenStringParcel.CREATOR.newArray(1) instanceof FourteenStringParcel[]);
    }

    @Test
    public void creatorSkipsUnknownFieldsAndRefusesBadHeader() {
        Parcel parcel = Parcel.obtain();
        int start = ParcelWriter.beginObject(parcel, ParcelCreator.OBJECT_HEADER);
        // Field 9 is written before the known field 2, so the creator has to skip it and still
        // read field 2.
        ParcelWriter.writeString(parcel, 9, "unknown");
        ParcelWriter.writeString(parcel, 2, "known");
        ParcelWriter.finishObject(parcel, start);
        parcel.setDataPosition(0);
        assertEquals("known", SevenStringParcel.CREATOR.createFromParcel(parcel).textTwo);
        parcel.setDataPosition(0);
        // Overwrites the parcel's first int, where reading starts, with a different value that the
        // creator must refuse.
        parcel.writeInt(20294);
        parcel.setDataPosition(0);
        assertThrows(BadParcelableException.class, () -> SevenStringParcel.CREATOR.createFromParcel(parcel));
    }

    @Test
    public void detectionBoxEncoderAddsFiveTaggedFieldsAndFieldlessCodecsThrow() throws Exception {
        // Records each field as its tag, name and value, for example 1xMin=1.0.
        EncoderContext context = (field, value) -> events.add(((MarkerType) field.properties.get(MarkerType.class)).tag() + field.name + "=" + value);
        DetectionBoxEncoder.INSTANCE.encode(new DetectionBox(1f, 2f, 3f, 4f, 0.5f), context);
        assertEquals(List.of("1xMin=1.0", "2yMin=2.0", "3xMax=3.0", "4yMax=4.0", "5confidenceScore=0.5"), events);
        for (ValueEncoder codec : new ValueEncoder[] {OneTypeCodec.INSTANCE, SecondOneTypeCodec.INSTANCE, ThirdOneTypeCodec.INSTANCE,
                TwoTypeCodec.INSTANCE, SecondTwoTypeCodec.INSTANCE, ThirdTwoTypeCodec.INSTANCE, ThreeTypeCodec.INSTANCE,
                FourTypeCodec.INSTANCE, SecondFourTypeCodec.INSTANCE, SixTypeCodec.INSTANCE}) {
            // Each of these codecs must throw when asked to encode anything.
            assertThrows(RuntimeException.class, () -> codec.encode("value", context));
        }
    }

    private final class Sink implements Observer<Object> {
        /**
         * wip and errors are the state DrainHelper shares across calls for one observer. A new
         * Sink starts with both empty.
         */
        final AtomicInteger wip = new AtomicInteger();
        final AtomicThrowable errors = new AtomicThrowable();
        /**
         * A hook that runs inside onNext, before the value is recorded, so a test can make
         * re-entrant calls.
         */
        Runnable duringNext = () -> { };

        public void onSubscribe(Disposable upstream) {
        }

        public void onNext(Object value) {
            duringNext.run();
            events.add(value);
        }

        public void onError(Throwable error) {
            events.add("error " + error.getMessage());
        }

        public void onComplete() {
            events.add("complete");
        }
    }

    @Test
    public void drainSerializesSignals() {
        Sink sink = new Sink();
        DrainHelper.drainNext(sink, "a", sink.wip, sink.errors);
        sink.duringNext = () -> {
            // These calls re-enter while b is being delivered: the next value is dropped, and the
            // error is held until b's onNext returns.
            DrainHelper.drainNext(sink, "dropped", sink.wip, sink.errors);
            DrainHelper.drainError(sink, new Exception("boom"), sink.wip, sink.errors);
        };
        DrainHelper.drainNext(sink, "b", sink.wip, sink.errors);
        // The error has already ended the stream, so this later error goes to the
        // uncaught-exception handler and is recorded as reported late.
        DrainHelper.drainError(sink, new Exception("late"), sink.wip, sink.errors);
        Sink other = new Sink();
        // A complete issued during onNext is delivered after c.
        other.duringNext = () -> DrainHelper.drainComplete(other, other.wip, other.errors);
        DrainHelper.drainNext(other, "c", other.wip, other.errors);
        Sink idle = new Sink();
        // With nothing in flight, complete is delivered at once.
        DrainHelper.drainComplete(idle, idle.wip, idle.errors);
        assertEquals(List.of("a", "b", "error boom", "reported late", "c", "complete", "complete"), events);
    }

    @Test
    public void setOnceKeepsFirstHandle() {
        AtomicReference<Object> slot = new AtomicReference<>();
        Disposable first = Disposables.fromRunnable(() -> events.add("first disposed"));
        SubscriptionGuard.setOnce(slot, first, String.class);
        // The second handle is disposed and the first is kept. An error naming String goes to the
        // handler.
        SubscriptionGuard.setOnce(slot, Disposables.fromRunnable(() -> events.add("second disposed")), String.class);
        assertSame(first, slot.get());
        slot.set(DisposableHelper.DISPOSED);
        // Once the slot holds DISPOSED, a new handle is disposed and no error is reported.
        SubscriptionGuard.setOnce(slot, Disposables.fromRunnable(() -> events.add("third disposed")), String.class);
        assertEquals(3, events.size());
        assertEquals("second disposed", events.get(0));
        assertTrue(((String) events.get(1)).startsWith("reported It is not allowed to subscribe with a(n) java.lang.String multiple"));
        assertEquals("third disposed", events.get(2));
    }

    @Test
    public void saturatingAddCapsAtMax() {
        AtomicLong requested = new AtomicLong(5);
        // Returns the value before the add, which is 5, and leaves 8.
        assertEquals(5, SaturatingLongMath.addSaturated(requested, 3));
        // Adding MAX to 8 overflows, so the stored sum is capped at MAX, while 8 is still
        // returned.
        assertEquals(8, SaturatingLongMath.addSaturated(requested, Long.MAX_VALUE));
        assertEquals(Long.MAX_VALUE, SaturatingLongMath.addSaturated(requested, 1));
        assertEquals(Long.MAX_VALUE, requested.get());
    }

    @Test
    public void formatsAndChecksBytes() {
        // Placeholders take the arguments in order and null prints as null. The unused x and 3 are
        // appended in brackets.
        assertEquals("a 1 b null [x, 3]", StringFormatUtil.lenientFormat("a %s b %s", 1, null, "x", 3));
        // 255 fits and comes back as the signed byte -1. Both 256 and -1 are out of range.
        assertEquals(-1, UnsignedByteUtil.toUnsignedByte(255));
        assertEquals("out of range: 256", assertThrows(IllegalArgumentException.class, () -> UnsignedByteUtil.toUnsignedByte(256)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> UnsignedByteUtil.toUnsignedByte(-1));
    }

    @Test
    public void configSnapshotCopiesBuilder() {
        ConfigSnapshotBuilder builder = new ConfigSnapshotBuilder();
        ConfigState state = new ConfigState();
        builder.timestamp = 42L;
        builder.state = state;
        builder.flagOne = true;
        builder.flagTwo = false;
        ConfigSnapshot snapshot = new ConfigSnapshot(builder);
        // Changed after the snapshot was taken. The snapshot still holds 42, so it copied the
        // value at construction.
        builder.timestamp = 7L;
        assertEquals(List.of(42L, state, true, false), List.of(snapshot.timestamp, snapshot.state, snapshot.flagOne, snapshot.flagTwo));
        // A flag never set on the builder reads back as null.
        assertNull(snapshot.flagThree);
    }
}
