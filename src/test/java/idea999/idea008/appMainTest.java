/*
 * Robolectric tests that drive appMain only through its views, the main looper and its shared
 * preferences. A test that needs stored progress fills the saved array with mark, writes it with
 * save, and only then calls launch, which builds the activity and drains the looper. Every action
 * helper ends with idle(0), so work the activity posts has run before the next assertion. As the
 * tests show, the status characters map to colours as '0' black, '1' red, '2' yellow and '3'
 * green.
 */
package idea999.idea008;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class appMainTest {

    /**
     * Holds one status per item of an 18 x 18 grid, with sets and items 2 to 19, stored row by row
     * per set: 18 * 18 = 324. JUnit builds a new instance per test, so every test starts from all
     * '0'.
     */
    private final char[] saved = "0".repeat(324).toCharArray();
    private ActivityController<appMain> controller;
    private appMain app;

    // -- Helpers ------------------------------------------------------------------------------

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(appMain.S_PreferenceKeyMain, Context.MODE_PRIVATE);
    }

    /** Marks an item in the statuses that save() stores, as onPause would. */
    private void mark(int set, int item, char status) {
        // For example, set 4 and item 5 give (4-2)*18 + 5-2 = 39, and set 19 and item 19 give
        // 17*18 + 17 = 323, the last index. A set below 2 goes out of range, and an item above 19
        // spills into the next set's row.
        saved[(set - 2) * 18 + item - 2] = status;
    }

    private void save(int size) {
        // The size goes in as a string such as "9" and the statuses as one 324-character string.
        // commit writes synchronously, so both values are stored before launch reads them.
        prefs().edit().putString(appMain.S_PreferenceKeyMatrixSize, String.valueOf(size))
                .putString(appMain.S_PreferenceKeyAllStatus, new String(saved)).commit();
    }

    private void launch() {
        // setup runs create, start, postCreate, resume and visible in that order.
        controller = Robolectric.buildActivity(appMain.class).setup();
        app = controller.get();
        // Runs what the lifecycle posted without moving the clock, so delayed timers do not fire
        // yet.
        idle(0);
    }

    private void idle(long ms) {
        // Moves the paused main looper's clock ahead by ms and runs every task due by then. With 0
        // it runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends View> T view(int id) {
        // The generic return lets callers assign to Button, Spinner and so on without a cast. A
        // wrong type fails with ClassCastException at the caller.
        return app.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        // performClick runs the listener at once, and idle(0) then runs whatever it posted.
        view(id).performClick();
        idle(0);
    }

    private void openTab(int tab) {
        ((TabHost) view(android.R.id.tabhost)).setCurrentTab(tab);
        idle(0);
    }

    private void select(int spinnerId, int position) {
        ((Spinner) view(spinnerId)).setSelection(position);
        idle(0);
    }

    private static int background(View v) {
        // Works only for plain colour backgrounds. Any other drawable throws ClassCastException,
        // and a null background throws NullPointerException, either of which fails the test.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private int id(String name) {
        // Finds numbered views such as TR_MulRow07 by name at run time. getIdentifier returns 0
        // for a name that does not exist.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private View indicator(int item) {
        // The indicator for item 2 is child 0, and the one for item 9 is child 7.
        return ((ViewGroup) view(R.id.LinearLayout_SetProgressIndicator)).getChildAt(item - 2);
    }

    private TextView examEquation(int item) {
        // Row index is item - 2, and the equation text is the row's first child.
        ViewGroup examRow = (ViewGroup) ((ViewGroup) view(R.id.TableLayout_ExamRefTable)).getChildAt(item - 2);
        return (TextView) examRow.getChildAt(0);
    }

    private View gridCell(int set, int item) {
        ViewGroup gridRow = (ViewGroup) ((ViewGroup) view(R.id.TableLayout_PrefStudyProgressRefTable)).getChildAt(set - 2);
        // Rows start at set 2 (index set - 2), but item cells start at index 1. For example, set 4
        // and item 5 read row 2, cell 4.
        return gridRow.getChildAt(item - 1);
    }

    /** Asserts an item's colour on its indicator, both tables' rows and its progress grid cell. */
    private void assertItemColor(int set, int item, int color) {
        // The indicator and both table rows show only the selected set, so set is used only for
        // the grid cell. The caller must have that set selected for the first three checks to mean
        // anything.
        assertEquals(color, background(indicator(item)));
        assertEquals(color, background(view(id(String.format("TR_MulRow%02d", item)))));
        // The equation's parent row carries the colour, not the equation text itself.
        assertEquals(color, background((View) examEquation(item).getParent()));
        assertEquals(color, background(gridCell(set, item)));
    }

    private Button[] answerButtons() {
        return new Button[]{view(R.id.Button_AnsBtn0), view(R.id.Button_AnsBtn1), view(R.id.Button_AnsBtn2)};
    }

    /** The product that the exam question " 7 x  3 = ?" asks for. */
    private int expectedAnswer() {
        // Splitting on runs of spaces turns " 7 x  3 = ?" (after trim) into 7, x, 3, =, ?, so
        // parts[0] * parts[2] = 21.
        String[] parts = text(R.id.TextView_ExamCurrentQuestion).trim().split("\\s+");
        return Integer.parseInt(parts[0]) * Integer.parseInt(parts[2]);
    }

    private void answer(boolean right) {
        for (Button b : answerButtons()) {
            // The == operators group left to right: (value == product) == right. So true picks the
            // correct button and false the first wrong one. If no button matches, nothing is
            // clicked.
            if (Integer.parseInt(b.getText().toString()) == expectedAnswer() == right) {
                b.performClick();
                idle(0);
                return;
            }
        }
    }

    private void assertAnswerButtons(int visibility) {
        for (Button b : answerButtons()) assertEquals(visibility, b.getVisibility());
    }

    // -- Jobs ---------------------------------------------------------------------------------

    @Test
    public void launchShowsTheFirstScreen() {
        launch();
        ViewGroup tabs = ((TabHost) view(android.R.id.tabhost)).getTabWidget();
        String[] labels = {app.getString(R.string.S_TAB_LABEL_STUDY), app.getString(R.string.S_TAB_LABEL_EXAM),
                app.getString(R.string.S_TAB_LABEL_PREF)};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], ((TextView) tabs.getChildAt(i).findViewById(android.R.id.title)).getText());
        }
        Spinner sets = view(R.id.spinner_SetSel);
        assertEquals(8, sets.getCount());
        // Set labels are padded to two digits, so set 2 reads " 2 x".
        assertEquals(" 2 x", sets.getItemAtPosition(0));
        assertEquals(" 9 x", sets.getItemAtPosition(7));
        assertEquals(0, sets.getSelectedItemPosition());
        assertEquals(0, ((Spinner) view(R.id.spinner_MatrixSize)).getSelectedItemPosition());
        // Rows and indicators exist for items 2 to 19, and those past the default size of 9 are
        // GONE.
        for (int item = 2; item <= 19; item++) {
            int shown = item <= 9 ? View.VISIBLE : View.GONE;
            assertEquals(shown, view(id(String.format("TR_MulRow%02d", item))).getVisibility());
            assertEquals(shown, indicator(item).getVisibility());
        }
        assertEquals("2 x 2 =", text(R.id.TextView_StudyCurrentQuestion));
        // Table equations use "%2d" padding, while the study question above is not padded.
        assertEquals(" 2 x  9 =", text(R.id.TV_MulEqu09));
        assertEquals(" 2 x  9 =", examEquation(9).getText().toString());
        assertEquals(app.getString(R.string.S_EXAM_SET_NOT_YET_FINISHED), text(R.id.TextView_ExamCurrentQuestion));
        assertEquals(Color.YELLOW, ((TextView) view(R.id.TextView_ExamCurrentQuestion)).getCurrentTextColor());
        // 70% of the screen width, cut to an int: a 480 px screen gives 336.
        assertEquals((int) (app.getResources().getDisplayMetrics().widthPixels * 0.7),
                view(R.id.TextView_ExamCurrentQuestion).getLayoutParams().width);
        assertEquals(View.VISIBLE, ((AdView) view(R.id.ad)).getVisibility());
    }

    @Test
    public void choosingASetFillsBothTablesAndTheStudyQuestion() {
        launch();
        // Position 0 is set 2, so position 5 is set 7.
        select(R.id.spinner_SetSel, 5);
        for (int item = 2; item <= 9; item++) {
            // "%2d x %2d =" gives " 7 x  2 =" for item 2.
            String equation = String.format("%2d x %2d =", 7, item);
            assertEquals(equation, text(id(String.format("TV_MulEqu%02d", item))));
            assertEquals(String.valueOf(7 * item), text(id(String.format("TV_MulAns%02d", item))));
            assertEquals(equation, examEquation(item).getText().toString());
        }
        assertEquals("7 x 2 =", text(R.id.TextView_StudyCurrentQuestion));
        // The answer is right-aligned to three characters: 7 * 2 gives " 14".
        assertEquals(" 14", text(R.id.TextView_StudyCurrentAns));
    }

    @Test
    public void studyButtonsMoveTheQuestionAndItsBlink() {
        launch();
        click(R.id.Button_StudyNextQuestion);
        assertEquals("2 x 3 =", text(R.id.TextView_StudyCurrentQuestion));
        assertEquals("  6", text(R.id.TextView_StudyCurrentAns));
        // The item that was left returns to LTGRAY at once, without waiting for a timer.
        assertEquals(Color.LTGRAY, ((TextView) view(R.id.TV_MulEqu02)).getCurrentTextColor());
        assertEquals(Color.LTGRAY, examEquation(2).getCurrentTextColor());
        // The new item blinks with a 500 ms step: white after the first step, black after the
        // second.
        idle(500);
        assertEquals(Color.WHITE, ((TextView) view(R.id.TV_MulEqu03)).getCurrentTextColor());
        assertEquals(Color.WHITE, examEquation(3).getCurrentTextColor());
        idle(500);
        assertEquals(Color.BLACK, ((TextView) view(R.id.TV_MulEqu03)).getCurrentTextColor());
        assertEquals(Color.BLACK, examEquation(3).getCurrentTextColor());

        click(R.id.Button_StudyLastQuestion);
        assertEquals("2 x 9 =", text(R.id.TextView_StudyCurrentQuestion));
        assertEquals(Color.LTGRAY, ((TextView) view(R.id.TV_MulEqu03)).getCurrentTextColor());
        click(R.id.Button_StudyPrevQuestion);
        assertEquals("2 x 8 =", text(R.id.TextView_StudyCurrentQuestion));
        click(R.id.Button_StudyFirstQuestion);
        assertEquals("2 x 2 =", text(R.id.TextView_StudyCurrentQuestion));
    }

    @Test
    public void coverAnswersHidesAndShowsTheAnswers() {
        launch();
        CheckBox cover = view(R.id.checkBox_CoverAnswers);
        // setChecked calls its listener synchronously, so no idle is needed before the checks.
        cover.setChecked(true);
        assertEquals("", text(R.id.TV_MulAns05));
        assertEquals("", text(R.id.TextView_StudyCurrentAns));
        cover.setChecked(false);
        assertEquals("10", text(R.id.TV_MulAns05));
        // The current study question is still 2 x 2, shown padded as "  4".
        assertEquals("  4", text(R.id.TextView_StudyCurrentAns));
    }

    @Test
    public void examRunsUntilTheSetIsPassed() {
        launch();
        // Tab 1 is the exam and tab 2 holds the preferences.
        openTab(1);
        click(R.id.Button_ExamStartStop);
        assertAnswerButtons(View.VISIBLE);
        assertEquals(app.getString(R.string.S_EXAM_BTN_STOPTEST), text(R.id.Button_ExamStartStop));
        assertEquals(Color.CYAN, ((TextView) view(R.id.TextView_ExamCurrentQuestion)).getCurrentTextColor());
        // Lets two seconds pass on the exam clock before the answers, which the elapsed time later
        // shows.
        idle(2000);
        // Each of the 8 items needs two right answers in a row.
        for (int i = 0; i < 16; i++) {
            assertTrue(text(R.id.TextView_ExamCurrentQuestion).matches(" 2 x  \\d = \\?"));
            // Wrong options sit 10 away when the product is above 10 and 2 away otherwise. For
            // example, 2 x 7 offers 4, 14 and 24, and 2 x 4 offers 6, 8 and 10.
            int p = expectedAnswer(), d = p > 10 ? 10 : 2;
            HashSet<String> offered = new HashSet<>();
            for (Button b : answerButtons()) offered.add(b.getText().toString());
            // The options are compared as sets, so their order on the buttons is not checked.
            assertEquals(new HashSet<>(Arrays.asList("" + (p - d), "" + p, "" + (p + d))), offered);
            answer(true);
        }
        assertEquals(app.getString(R.string.S_EXAM_PASS_SET), text(R.id.TextView_ExamCurrentQuestion));
        assertEquals(Color.GREEN, ((TextView) view(R.id.TextView_ExamCurrentQuestion)).getCurrentTextColor());
        // A fresh set counts from zero: 2 s of waiting, plus the moments that the clicks take.
        assertTrue(text(R.id.TextView_ExamInformation).matches(app.getString(R.string.S_EXAM_ELAPSED_SEC) + "2\\.[0-4]"));
        assertEquals(app.getString(R.string.S_EXAM_BTN_TRYAGAIN), text(R.id.Button_ExamStartStop));
        assertAnswerButtons(View.GONE);
        // After passing, every item of set 2 is green in all four places.
        for (int item = 2; item <= 9; item++) assertItemColor(2, item, Color.GREEN);

        // Starting again blackens the whole set.
        click(R.id.Button_ExamStartStop);
        assertAnswerButtons(View.VISIBLE);
        for (int item = 2; item <= 9; item++) assertItemColor(2, item, Color.BLACK);
    }

    @Test
    public void stoppingOrSwitchingSetsEndsTheExam() {
        launch();
        openTab(1);
        click(R.id.Button_ExamStartStop);
        // The second click stops the exam and hides the answers.
        click(R.id.Button_ExamStartStop);
        assertAnswerButtons(View.GONE);
        assertEquals(app.getString(R.string.S_EXAM_BTN_CONTINUE), text(R.id.Button_ExamStartStop));

        click(R.id.Button_ExamStartStop);
        assertAnswerButtons(View.VISIBLE);
        // Choosing another set during an exam stops it as if Stop were clicked.
        select(R.id.spinner_SetSel, 1);
        assertAnswerButtons(View.GONE);
        assertEquals(app.getString(R.string.S_EXAM_BTN_CONTINUE), text(R.id.Button_ExamStartStop));
        assertEquals(app.getString(R.string.S_EXAM_SET_NOT_YET_FINISHED), text(R.id.TextView_ExamCurrentQuestion));
    }

    @Test
    public void clearingTheSetBlackensOnlyThatSet() {
        mark(2, 3, '3');
        mark(3, 2, '1');
        // The size is 9, so sets 2 to 9 are shown, and set 3 lies within range.
        save(9);
        launch();
        assertItemColor(2, 3, Color.GREEN);
        // Clearing affects only the selected set 2. Set 3 is checked next to prove it stayed red.
        click(R.id.Button_StudyCleanSetProgress);
        assertItemColor(2, 3, Color.BLACK);
        select(R.id.spinner_SetSel, 1);
        assertItemColor(3, 2, Color.RED);
    }

    @Test
    public void matrixSizeResizesTablesIndicatorsAndSetSelector() {
        launch();
        openTab(2);
        // Position 3 gives size 12, so items 2 to 12 show and the set selector lists sets 2 to 12,
        // which is 11 entries.
        select(R.id.spinner_MatrixSize, 3);
        for (int item = 2; item <= 19; item++) {
            int shown = item <= 12 ? View.VISIBLE : View.GONE;
            assertEquals(shown, view(id(String.format("TR_MulRow%02d", item))).getVisibility());
            assertEquals(shown, indicator(item).getVisibility());
        }
        Spinner sets = view(R.id.spinner_SetSel);
        assertEquals(11, sets.getCount());
        assertEquals("12 x", sets.getItemAtPosition(10));
        // Resizing resets the selection to the first set and its first item.
        assertEquals(0, sets.getSelectedItemPosition());
        assertEquals("2 x 2 =", text(R.id.TextView_StudyCurrentQuestion));
        assertEquals(" 2 x 12 =", text(R.id.TV_MulEqu12));
    }

    @Test
    public void progressGridShowsEverySetAndClearAllBlackensIt() {
        mark(4, 5, '2');
        // Set 19 lies outside size 9, yet its grid cell still shows the stored status, because the
        // grid always covers 18 x 18.
        mark(19, 19, '3');
        mark(2, 9, '1');
        save(9);
        launch();
        openTab(2);
        assertEquals(Color.YELLOW, background(gridCell(4, 5)));
        assertEquals(Color.GREEN, background(gridCell(19, 19)));
        assertEquals(Color.RED, background(gridCell(2, 9)));
        // Clearing all blackens every grid cell and also the study views of the current set.
        click(R.id.button_PrefCleanResult);
        for (int set = 2; set <= 19; set++) {
            for (int item = 2; item <= 19; item++) assertEquals(Color.BLACK, background(gridCell(set, item)));
        }
        assertItemColor(2, 9, Color.BLACK);
    }

    @Test
    public void sizeAndStatusesAreKeptAcrossRestarts() {
        launch();
        openTab(2);
        select(R.id.spinner_MatrixSize, 3);
        openTab(1);
        click(R.id.Button_ExamStartStop);
        // A single wrong answer marks the asked item '1' (red).
        answer(false);
        // Pausing stores the statuses, and this test reads them back from the preferences.
        controller.pause().stop().destroy();
        String all = prefs().getString(appMain.S_PreferenceKeyAllStatus, "");
        assertEquals("12", prefs().getString(appMain.S_PreferenceKeyMatrixSize, ""));
        assertEquals(324, all.length());
        // Exactly one '1' exists: its first and last index match.
        assertEquals(all.indexOf('1'), all.lastIndexOf('1'));
        // The exam ran on set 2, whose row starts at index 0, so the item is index + 2.
        int red = all.indexOf('1') + 2;

        launch();
        // The stored "12" restores matrix position 3 and the 11 sets that go with it.
        assertEquals(3, ((Spinner) view(R.id.spinner_MatrixSize)).getSelectedItemPosition());
        assertEquals(11, ((Spinner) view(R.id.spinner_SetSel)).getCount());
        assertItemColor(2, red, Color.RED);
    }

    // -- Rules that the jobs rest on ----------------------------------------------------------

    @Test
    public void scoringStepsAndPassingNeedEveryItemGreen() {
        // Every item of set 2 is green except item 5, so the set is not passed yet.
        for (int item = 2; item <= 9; item++) mark(2, item, '3');
        mark(2, 5, '0');
        save(9);
        launch();
        openTab(1);
        assertEquals(app.getString(R.string.S_EXAM_SET_NOT_YET_FINISHED), text(R.id.TextView_ExamCurrentQuestion));
        click(R.id.Button_ExamStartStop);
        // Item 5 is the only one open, so it is asked every time.
        assertEquals(" 2 x  5 = ?", text(R.id.TextView_ExamCurrentQuestion));
        // One right answer from black gives yellow, and a wrong one gives red. From red a right
        // answer gives yellow, and from yellow it gives green.
        answer(true);
        assertItemColor(2, 5, Color.YELLOW);
        // With only one open item, the same question repeats, so this check does not conflict with
        // the next test.
        assertEquals(" 2 x  5 = ?", text(R.id.TextView_ExamCurrentQuestion));
        assertAnswerButtons(View.VISIBLE);
        answer(false);
        assertItemColor(2, 5, Color.RED);
        answer(true);
        assertItemColor(2, 5, Color.YELLOW);
        answer(true);
        assertItemColor(2, 5, Color.GREEN);
        assertEquals(app.getString(R.string.S_EXAM_PASS_SET), text(R.id.TextView_ExamCurrentQuestion));
        // A partly done set starts the clock at its 600 s cap.
        assertEquals(app.getString(R.string.S_EXAM_ELAPSED_SEC) + "600.0", text(R.id.TextView_ExamInformation));
    }

    @Test
    public void nextExamQuestionIsNeverTheCurrentOne() {
        launch();
        // The exam button works without opening its tab first.
        click(R.id.Button_ExamStartStop);
        for (int i = 0; i < 20; i++) {
            String question = text(R.id.TextView_ExamCurrentQuestion);
            // Wrong answers leave every item open, so all items stay eligible on each of the 20
            // rounds.
            answer(false);
            assertNotEquals(question, text(R.id.TextView_ExamCurrentQuestion));
        }
    }

    @Test
    public void studyStepsStopAtTheFirstAndLastItems() {
        launch();
        // Previous on the first item leaves item 2 in place.
        click(R.id.Button_StudyPrevQuestion);
        assertEquals("2 x 2 =", text(R.id.TextView_StudyCurrentQuestion));
        click(R.id.Button_StudyLastQuestion);
        // Next on the last item leaves item 9 in place.
        click(R.id.Button_StudyNextQuestion);
        assertEquals("2 x 9 =", text(R.id.TextView_StudyCurrentQuestion));
    }
}
