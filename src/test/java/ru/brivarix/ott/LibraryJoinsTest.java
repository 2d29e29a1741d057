package ru.brivarix.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.brivarix.ott.controller.ProgrammCache.SelectedDay;
import ru.brivarix.ott.megogo.presenter.VideoListPresenter;
import ru.brivarix.ott.model.megogo.MegogoVideo;
import ru.brivarix.ott.presenter.megogo2.VideoListView;

/** What the joins to Joda-Time, RxJava/RxAndroid, Retrofit and Moxy carry in the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJoinsTest {

    @After
    public void tearDown() {
        // Puts Joda back on the system clock so that a time pinned here does not carry into later
        // tests that read the current time.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void guideDaysStartAtSixOnJoda() {
        // at 03:00 the guide's "today" is still the day before
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 6, 10, 3, 0).getMillis());
        // At 03:00 on the 10th the clock is before six, so ONE starts on the 9th at 06:00 and TWO
        // on the 10th.
        assertEquals(new DateTime(2024, 6, 9, 6, 0).getMillis(), SelectedDay.ONE.getDate().getMillis());
        assertEquals(new DateTime(2024, 6, 10, 6, 0).getMillis(), SelectedDay.TWO.getDate().getMillis());

        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 6, 10, 7, 0).getMillis());
        // At 07:00 the clock is past six, so ONE moves to the 10th and EIGHT falls seven days
        // later, on the 17th.
        assertEquals(new DateTime(2024, 6, 10, 6, 0).getMillis(), SelectedDay.ONE.getDate().getMillis());
        assertEquals(new DateTime(2024, 6, 17, 6, 0).getMillis(), SelectedDay.EIGHT.getDate().getMillis());
        // With ONE spanning 10th 06:00 to 11th 06:00, 05:59 on the 11th is still ONE and 06:00 is
        // TWO; 05:00 on the 10th lies before ONE, so valueOf gives null.
        assertEquals(SelectedDay.ONE, SelectedDay.valueOf(new DateTime(2024, 6, 11, 5, 59)));
        assertEquals(SelectedDay.TWO, SelectedDay.valueOf(new DateTime(2024, 6, 11, 6, 0)));
        assertNull(SelectedDay.valueOf(new DateTime(2024, 6, 10, 5, 0)));

        assertEquals(SelectedDay.TWO, SelectedDay.ONE.next());
        assertEquals(SelectedDay.SEVEN, SelectedDay.EIGHT.previous());
        // next and previous stay within ONE to EIGHT and give null past either end.
        assertNull(SelectedDay.ONE.previous());
        assertNull(SelectedDay.EIGHT.next());
    }

    @Test
    public void videoListRequestCarriesPageSortAndGenresAndAnswersOnMainThread() throws IOException {
        RecordingView view = new RecordingView();
        VideoListPresenter presenter = new VideoListPresenter();
        presenter.attachView(view);

        presenter.requestVideoList(16, 1, null, 1); // films, newest first, second page
        AppFlow.waitFor(() -> view.pages.size() == 1);
        List<Integer> newest = films(Collections.emptyList());
        Collections.sort(newest, Collections.reverseOrder());
        assertEquals(newest.subList(20, newest.size()), view.pages.get(0));

        // The second answer is expected as the second entry of pages, so the count passed to
        // waitFor rises to 2.
        presenter.reset();
        presenter.requestVideoList(16, 0, Arrays.asList(2, 3), 0); // recommended, two genres, first page
        AppFlow.waitFor(() -> view.pages.size() == 2);
        assertEquals(films(Arrays.asList(2, 3)), view.pages.get(1));
        // onMainThread is only ever cleared, so one callback off the main thread is enough to fail
        // this.
        assertTrue(view.onMainThread);
    }

    /** The ids of the stand-in's films (category 16) in its order, of the genres given (none: all). */
    private static List<Integer> films(List<Integer> genres) throws IOException {
        // The path is relative to the working directory the tests run in.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server-data/megogo.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            // With no genres every video passes; otherwise one matching genre is enough.
            boolean inGenre = genres.isEmpty();
            for (JsonElement g : v.getAsJsonArray("genres")) inGenre |= genres.contains(g.getAsInt());
            // The word boundaries match 16 in the categories' JSON text but not 116 or 160:
            // "[3,16]" matches, "[160]" does not.
            if (v.getAsJsonArray("categories").toString().matches(".*\\b16\\b.*") && inGenre) ids.add(v.get("id").getAsInt());
        }
        return ids;
    }

    static final class RecordingView implements VideoListView {
        final List<List<Integer>> pages = new ArrayList<>();
        boolean onMainThread = true;

        @Override
        public void showVideoList(List<MegogoVideo> videos) {
            // The &= keeps a false once set.
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            List<Integer> ids = new ArrayList<>();
            for (MegogoVideo video : videos) ids.add(video.id);
            pages.add(ids);
        }

        @Override
        public void clearVideoList() {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void showInternalServerError() {
            // An error still adds an entry, so waitFor's page count is reached and the assertion
            // then fails on the null instead of waiting 15 s.
            pages.add(null);
        }

        @Override
        public void showNoInternetConnection() {
            pages.add(null);
        }
    }
}
