/*
 * Runs a three-tab multiplication trainer: a study tab that steps through one times table, an exam
 * tab that asks its products in random order with three answer buttons, and a preferences tab that
 * shows progress for every table. All state is kept in fields of this activity. IA2_StudyStatus
 * holds a 0–3 progress code for each table and multiplier, and the show methods repaint views from
 * it together with I_CurrentMulSet, I_MinMulSet and I_MaxMulSet. onCreate must build views and
 * defaults, then restore saved preferences, then size the layouts, and only after that attach
 * listeners. Two Handler loops run alongside: one blinks the reference row of the current question
 * and one counts 200 ms ticks for exam timing.
 */
package idea999.idea008;

import android.app.TabActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Single activity holding every view and all trainer state; TabActivity supplies the TabHost that
 * the three tabs are added to.
 */
public class appMain extends TabActivity {

    private AdView adview;
    private AdRequest adRequest;

    /**
     * Spinner position p selects a largest multiplier of p + 9, so position 0 means 9 and position
     * 10 means 19; adjLayouts applies the reverse mapping.
     */
    CharSequence[] cs_MatrixSizes = {"9 x 9", "10 x 10", "11 x 11", "12 x 12", "13 x 13", "14 x 14",
            "15 x 15", "16 x 16", "17 x 17", "18 x 18", "19 x 19"};
    /**
     * Only the first adapter of the set spinner; adjLayouts replaces it with labels built from the
     * current multiplier range.
     */
    CharSequence[] cs_SetNames = {" 2 x", " 3 x", " 4 x", " 5 x", " 6 x", "7 x", " 8 x", " 9 x"};
    TabHost.TabSpec[] ts_TabSpec;

    TabHost th_Main;
    Handler hd_TimerFlashEquation, hd_TimeCalc;

    Runnable TMR_FlashEquation, TMR_TimeCalc;

    FrameLayout fl_Tabs;
    Spinner spn_MatrixSize, spn_SetSelect;

    CheckBox cb_StudyCoverAnswers;

    LinearLayout ll_PrevNextSet, ll_SetProgressIndicators;
    /**
     * One thin colored bar per multiplier, indexed directly by multiplier value 2..19, so slots 0
     * and 1 stay null.
     */
    View[] v_Indicators;

    TabWidget tw_Tabs;
    LinearLayout ll_TabStudy, ll_TabExam, ll_TabPref;

    LinearLayout ll_StudyQuestion;
    TextView tv_StudyCurrentQuestion, tv_StudyCurrentAns;

    LinearLayout ll_StudyTableControls;
    ScrollView sv_StudyRefTable;
    TableLayout tl_StudyRefTable;
    /**
     * Row arrays are sized 20 and indexed by multiplier value, matching the TR_MulRow02..19 layout
     * ids; slots 0 and 1 are never filled.
     */
    TableRow[] tr_StudyRefTabRows;
    TextView[] tv_StudyRefTabFomus, tv_StudyRefTabAnss;
    LinearLayout ll_StudyControls, ll_StudyQuestionForward, ll_StudyQuestionBackward;
    View v_StudyLine1;

    Button btn_StudyNextQuestion, btn_StudyLastQuestion, btn_StudyPrevQuestion, btn_StudyFirstQuestion;

    LinearLayout ll_StudyOptions;
    Button btn_StudyCleanSetProgress;

    LinearLayout ll_ExamQuestion;
    TextView tv_ExamCurrentQuestion, tv_ExamInformation;

    LinearLayout ll_ExamStartAnsBtns, ll_ExamStartBtnInfo;
    Button btn_ExamStartStop, btn_ExamAns0, btn_ExamAns1, btn_ExamAns2;

    ScrollView sv_ExamRefTable;
    TableLayout tl_ExamRefTable;
    TableRow[] tr_ExamRefTabRows;
    TextView[] tv_ExamRefTabFomus;

    Button btn_CleanAllResult;

    ScrollView sv_StudyProgressRefTable;
    TableLayout tl_PrefProgressTable;
    TableRow[] tr_PrefProgressTabRows;
    /**
     * Indexed [table][multiplier], both 2..19; each cell is one colored box in the preferences
     * progress grid.
     */
    TextView[][] tv_AllProgressIndicators;

    /**
     * SharedPreferences file name and the two string keys used by onPause and restorePreferences.
     */
    static String S_PreferenceKeyMain = "Idea008_PREF";
    static String S_PreferenceKeyMatrixSize = "Idea008_MATRIX";
    static String S_PreferenceKeyAllStatus = "Idea008_ALLSTATUS";

    /**
     * Pixel sizes that adjLayouts recomputes from the screen metrics each time it runs; fields
     * that only hold a starting value of 0 are used nowhere else.
     */
    int I_Layout_StudyRefCtrl_Height, I_Layout_ExamRefCtrlArea_Height,
            I_Layout_StudyCtrl_Width,
            I_Layout_ExamStartAnsBtns_Height, I_Layout_ExamStartBtnInfo_Width, I_Layout_ExamAnsBtnArea_Width;
    int I_MainArea_SetSelBtnLED_Height, I_MainArea_TabHeight, I_Layout_SetProgressIndicator_Width;
    int I_Layout_PrefMatrixSize_Height, I_Layout_PrefCleanBTN_Height, I_Layout_PrefAllPregress_Height,
            I_Layout_ExamQuestion_Height, I_Layout_StudyQuestion_Height;
    int I_Layout_ExamRefTable_Width, I_Layout_StudyRefTable_Width;
    int I_MainArea_Tabs_Height, I_TitleBarNotiBar_Height, I_MainArea_AD_Height;
    /**
     * I_MinMulSet is fixed at 2, I_MaxMulSet ranges over 9..19 from the matrix-size spinner, and
     * I_CurrentMulSet is the table being studied or examined.
     */
    int I_CurrentMulSet, I_MaxMulSet, I_MinMulSet;
    /**
     * I_ExpectExamAnswer is the product for the exam question at I_CurrentExamQuesIndex;
     * I_FlashEquIndex is the reference row that the flash timer recolors.
     */
    int I_CurrentStudyQuesIndex, I_CurrentExamQuesIndex, I_ExpectExamAnswer, I_FlashEquIndex,
            I_FlashEquationInterval;
    /**
     * Ticks arrive every 200 ms, so 5 ticks make one second; the cap of 3000 ticks therefore stops
     * the count at 600 seconds.
     */
    int I_TimeCalc200ms;    // Depending the Init Value of this Variable and Timer Interval, Calculation has to change

    /**
     * Codes per [table][multiplier]: 0 not yet asked, 1 last answer wrong, 2 answered right once,
     * 3 answered right again after a 2; they map to black, red, yellow and green.
     */
    int[][] IA2_StudyStatus;
    /**
     * B_ExamPrepMode is true while no exam question is live; B_ExamMode is true while one is. The
     * start/stop button flips the two together.
     */
    boolean B_CoverAnswer, B_ExamMode, B_ExamPrepMode, B_FlashingEquation, B_FlashEquationState;


    /**
     * Builds the UI, restores saved state, sizes layouts, starts both timers, shows the largest
     * table and then wires every listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        // Must run first: it allocates IA2_StudyStatus and the view arrays that restorePreferences
        // and adjLayouts write into.
        createViewsInitVars();

        // Runs before adjLayouts because a restored I_MaxMulSet decides which rows adjLayouts
        // shows and how wide each indicator is.
        restorePreferences();

        adjLayouts();

    /*Look up the AdView as a resource and load a request.*/
        adview = (AdView) this.findViewById(R.id.ad);
        // Builds a default ad request for the banner looked up just above.
        adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);


    /*  LAUNCHER BEHAVIOR: runnable created -> no timer tick -> timer tick  */
        hd_TimerFlashEquation = new Handler();
        hd_TimerFlashEquation.removeCallbacks(TMR_FlashEquation);

        // Blink loop: while B_FlashingEquation is set, it alternates the flashed formula between
        // black and white in both reference tables and reschedules itself every
        // I_FlashEquationInterval ms.
        TMR_FlashEquation = new Runnable() {
            @Override
            public void run() {
                if (B_FlashingEquation) {
                    if (B_FlashEquationState) {
                        tv_StudyRefTabFomus[I_FlashEquIndex].setTextColor(Color.BLACK);
                        tv_ExamRefTabFomus[I_FlashEquIndex].setTextColor(Color.BLACK);
                    } else {
                        tv_StudyRefTabFomus[I_FlashEquIndex].setTextColor(Color.WHITE);
                        tv_ExamRefTabFomus[I_FlashEquIndex].setTextColor(Color.WHITE);
                    }
                    // Flipping after painting makes consecutive ticks alternate, for example
                    // black, white, black at 500 ms intervals.
                    B_FlashEquationState = !B_FlashEquationState;
                    hd_TimerFlashEquation.postDelayed(this, I_FlashEquationInterval);
                } else {
                    // With flashing off, the row goes back to the resting light gray and the
                    // runnable does not repost, so the loop ends until something posts it again.
                    tv_StudyRefTabFomus[I_FlashEquIndex].setTextColor(Color.LTGRAY);
                    tv_ExamRefTabFomus[I_FlashEquIndex].setTextColor(Color.LTGRAY);
                    B_FlashEquationState = false;
                }
            }
        };
        // The first tick comes after 500 ms; by then onCreate has already called
        // startFlashingEquation through showSpecificSet, so the loop starts in its blinking
        // branch.
        hd_TimerFlashEquation.postDelayed(TMR_FlashEquation, 500);


    /*  INTERVAL FOR TIME CALCULATION  */
        hd_TimeCalc = new Handler();
        // The tick counter starts at zero here; the exam start button decides whether it is reset
        // again or saturated.
        I_TimeCalc200ms = 0;

        hd_TimeCalc.removeCallbacks(TMR_TimeCalc);

        TMR_TimeCalc = new Runnable() {
            @Override
            public void run() {
                // Holding the count at 3000 keeps the elapsed-time display bounded at 600.0
                // seconds.
                if (I_TimeCalc200ms < 3000) I_TimeCalc200ms ++;
                hd_TimeCalc.postDelayed(this, 200);
            }
        };
        hd_TimeCalc.postDelayed(TMR_TimeCalc, 200);


    //  USER ACTION BEHAVIOUR  //////////////////////////////////////////////////////////////////////////////////////////
        showSpecificSet(I_MaxMulSet);


        // Choosing an entry in the set spinner switches the table shown on both study and exam
        // tabs.
        spn_SetSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The spinner lists tables from I_MinMulSet upward, so position 0 is table 2 and
                // position 3 is table 5.
                int i_IndexSet = position + I_MinMulSet;

                showSpecificSet(i_IndexSet);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // The four study buttons move I_CurrentStudyQuesIndex within I_MinMulSet..I_MaxMulSet and
        // redraw the question and the flashed row.
        btn_StudyNextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounds check keeps the index a valid row; at the last multiplier the tap does
                // nothing.
                if (I_CurrentStudyQuesIndex < I_MaxMulSet) {
                    I_CurrentStudyQuesIndex ++;
                    showSpecificStudyQuestion(I_CurrentStudyQuesIndex);
                }
            }
        });
        btn_StudyLastQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                I_CurrentStudyQuesIndex = I_MaxMulSet;
                showSpecificStudyQuestion(I_CurrentStudyQuesIndex);
            }
        });
        btn_StudyPrevQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the forward check; at multiplier 2 the tap does nothing.
                if (I_CurrentStudyQuesIndex > I_MinMulSet) {
                    I_CurrentStudyQuesIndex --;
                    showSpecificStudyQuestion(I_CurrentStudyQuesIndex);
                }
            }
        });
        btn_StudyFirstQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                I_CurrentStudyQuesIndex = I_MinMulSet;
                showSpecificStudyQuestion(I_CurrentStudyQuesIndex);
            }
        });


        // Redraws the whole set so the answer column follows the checkbox; as a side effect the
        // study position returns to the first multiplier.
        cb_StudyCoverAnswers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showSpecificSet(I_CurrentMulSet);
            }
        });


        // Changing the matrix size resizes tables and indicators and restarts on the largest
        // multiplier as the current table.
        spn_MatrixSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0..10 becomes a largest multiplier of 9..19.
                I_MaxMulSet = position + 9;

                // adjLayouts goes first because it hides or shows rows for the new range; the
                // progress grid and set display then paint over the resized views.
                adjLayouts();
                showAllStudyProgress();
                showSpecificSet(I_MaxMulSet);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // One button both starts or resumes an exam and pauses it, chosen by B_ExamPrepMode.
        btn_ExamStartStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (B_ExamPrepMode) {

                    B_ExamPrepMode = false;
                    btn_ExamAns0.setVisibility(View.VISIBLE);

                    btn_ExamAns1.setVisibility(View.VISIBLE);
                    btn_ExamAns2.setVisibility(View.VISIBLE);
                    // Progress 0 means a fresh start, so timing restarts; 100 means a retry, so
                    // the set's codes are wiped first; any partial progress saturates the counter
                    // at 3000, which makes the reported time 600.0 s.
                    switch (getSetStudyProgress(I_CurrentMulSet)){
                        case 0:
                            I_TimeCalc200ms = 0;
                            break;
                        case 100:
                            for (int i_IndexMulxer = I_MinMulSet; i_IndexMulxer <= I_MaxMulSet; i_IndexMulxer++) {
                                IA2_StudyStatus[I_CurrentMulSet][i_IndexMulxer] = 0;
                            }
                            showSpecificStudyStatus(I_CurrentMulSet);
                            I_TimeCalc200ms = 0;
                            break;
                        default:
                            I_TimeCalc200ms = 3000;
                            break;
                    }
                    // Passing I_MinMulSet as the current index lets multiplier 2 be excluded from
                    // the first random pick whenever another question is still open.
                    I_CurrentExamQuesIndex = I_MinMulSet;
                    int i_QuestionIndex = getNextExamQuestion(I_CurrentMulSet, I_CurrentExamQuesIndex);
                    // getNextExamQuestion returns -1 when no question is left; in that case no
                    // question is shown and the answer buttons stay unclickable.
                    if (i_QuestionIndex >= I_MinMulSet) {
                        showSpecificExamQuestion(i_QuestionIndex);

                        btn_ExamAns0.setClickable(true);
                        btn_ExamAns1.setClickable(true);
                        btn_ExamAns2.setClickable(true);
                    }

                    btn_ExamStartStop.setText(R.string.S_EXAM_BTN_STOPTEST);

                    B_ExamMode = true;
                } else {
                    // Pausing hides the answer buttons and keeps all codes, so a later press
                    // resumes the same set.
                    btn_ExamAns0.setVisibility(View.GONE);

                    btn_ExamAns1.setVisibility(View.GONE);
                    btn_ExamAns2.setVisibility(View.GONE);

                    btn_ExamStartStop.setText(R.string.S_EXAM_BTN_CONTINUE);

                    B_ExamMode = false;
                    B_ExamPrepMode = true;
                }
            }
        });

        // Shared handler for the three answer buttons: it scores the tap, updates the code for the
        // current question, and either ends the exam or asks the next question.
        View.OnClickListener ocl_AnsBtns = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i_StudyStatus;
                boolean b_RequestNewQuestion = false;

                // Looks up the tapped button by its id, which returns the same button as v for
                // these three.
                Button btn_AnsBtn = (Button)findViewById(v.getId());
                // All three are disabled until the next question is shown, so a second quick tap
                // cannot be scored against the same question.
                btn_ExamAns0.setClickable(false);
                btn_ExamAns1.setClickable(false);
                btn_ExamAns2.setClickable(false);

                // The button text was set from an int in showSpecificExamQuestion, so parsing it
                // back gives the chosen number.
                String s_Ans = btn_AnsBtn.getText().toString();
                int i_Ans = Integer.valueOf(s_Ans);

                // MAPPING ANSWER TO QUESTION
                i_StudyStatus = IA2_StudyStatus[I_CurrentMulSet][I_CurrentExamQuesIndex];
                // A wrong answer always drops the code to 1; a right one raises 2 to 3 and
                // anything else (0 or 1) to 2. For example wrong, right, right moves 0 to 1, then
                // 2, then 3.
                if (i_Ans != I_ExpectExamAnswer) {
                    i_StudyStatus = 1;
                } else {
                    if (i_StudyStatus == 2) {
                        i_StudyStatus = 3;
                    } else {
                        i_StudyStatus = 2;
                    }
                }
                // Writing back before repainting lets showSpecificStudyStatus and the progress
                // check below see the new code.
                IA2_StudyStatus[I_CurrentMulSet][I_CurrentExamQuesIndex] = i_StudyStatus;
                showSpecificStudyStatus(I_CurrentMulSet);

                // CHECK PASS TEST
                if (getSetStudyProgress(I_CurrentMulSet) == 100) {
                    // The set counts as passed only when every multiplier in range is at code 3;
                    // the buttons are hidden and the elapsed time is shown.
                    btn_ExamAns0.setVisibility(View.GONE);
                    btn_ExamAns1.setVisibility(View.GONE);
                    btn_ExamAns2.setVisibility(View.GONE);

                    String s_Temp1 = getString(R.string.S_EXAM_ELAPSED_SEC);
                    // Ticks divided by 5 give seconds, for example 437 ticks show 87.4.
                    s_Temp1 += String.valueOf((float)I_TimeCalc200ms / 5);
                    tv_ExamInformation.setText(s_Temp1);
                    tv_ExamCurrentQuestion.setTextColor(Color.GREEN);
                    tv_ExamCurrentQuestion.setText(R.string.S_EXAM_PASS_SET);

                    // Returning to prep mode makes the next press of the start button take the
                    // retry path, which wipes the set.
                    B_ExamPrepMode = true;
                    B_ExamMode = false;

                    btn_ExamStartStop.setText(R.string.S_EXAM_BTN_TRYAGAIN);
                } else {
                    b_RequestNewQuestion = true;
                }


                // Any set not yet at 100 gets a new random question that differs from the one just
                // answered when another is available.
                if (b_RequestNewQuestion) {
                    int i_QuestionIndex = getNextExamQuestion(I_CurrentMulSet, I_CurrentExamQuesIndex);
                    if (i_QuestionIndex >= I_MinMulSet) {
                        showSpecificExamQuestion(i_QuestionIndex);

                        btn_ExamAns0.setClickable(true);
                        btn_ExamAns1.setClickable(true);
                        btn_ExamAns2.setClickable(true);
                    }
                }
            }
        };

        btn_ExamAns0.setOnClickListener(ocl_AnsBtns);
        btn_ExamAns1.setOnClickListener(ocl_AnsBtns);
        btn_ExamAns2.setOnClickListener(ocl_AnsBtns);


        // Clears only the multipliers in the current range for the current table, then redraws it.
        btn_StudyCleanSetProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i_Index1 = I_MinMulSet; i_Index1 <= I_MaxMulSet; i_Index1++) {
                    IA2_StudyStatus[I_CurrentMulSet][i_Index1] = 0;
                }
                showSpecificSet(I_CurrentMulSet);
            }
        });

        // Clears every table 2..19 over every multiplier 2..19, regardless of the current matrix
        // size.
        btn_CleanAllResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The table is saved first because showSpecificStudyStatus runs for each table in
                // the loop and leaves the shared indicators showing the last one.
                int i_CurrSet = I_CurrentMulSet;
                for (int i_IndexSet = I_MinMulSet; i_IndexSet <= 19; i_IndexSet++) {
                    for (int i_IndexItem = I_MinMulSet; i_IndexItem <= 19; i_IndexItem++) {
                        IA2_StudyStatus[i_IndexSet][i_IndexItem] = 0;
                    }
                    // This repaints the indicator bars and reference rows with each table in turn;
                    // the final showSpecificSet restores the chosen table's colors.
                    showSpecificStudyStatus(i_IndexSet);
                }
                showAllStudyProgress();
                showSpecificSet(i_CurrSet);
            }
        });
    }

    /**
     * Pauses the ad and saves the matrix size and the whole status grid so they survive the
     * activity being killed.
     */
    @Override
    protected void onPause() {
        adview.pause();

        super.onPause();

        SharedPreferences sp_Pref = getSharedPreferences(S_PreferenceKeyMain, Context.MODE_PRIVATE);

        // Saved as a decimal string; restorePreferences parses it back with Integer.valueOf.
        String s_MatrixSize = String.valueOf(I_MaxMulSet);

        // Each code is 0..3 and so one digit; 18 tables by 18 multipliers give a 324-character
        // string in table-major order.
        String s_AllStatus = "";
        for (int i_IndexSet = I_MinMulSet; i_IndexSet <= 19; i_IndexSet++) {
            for (int i_IndexItem = I_MinMulSet; i_IndexItem <= 19; i_IndexItem++) {
                s_AllStatus += String.valueOf(IA2_StudyStatus[i_IndexSet][i_IndexItem]);
            }
        }

        // commit writes synchronously, so the data is on disk before onPause returns.
        sp_Pref.edit()
                .putString(S_PreferenceKeyMatrixSize, s_MatrixSize)
                .putString(S_PreferenceKeyAllStatus, s_AllStatus)
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        adview.resume();
    }
    /**
     * Removing both callbacks stops the handlers from reposting into a destroyed activity.
     */
    @Override
    public void onDestroy(){
        hd_TimerFlashEquation.removeCallbacks(TMR_FlashEquation);
        hd_TimeCalc.removeCallbacks(TMR_TimeCalc);
        adview.destroy();
        super.onDestroy();
    }
    /**
     * Sets starting values, builds the three tabs and both spinners, looks up layout views and
     * creates the indicator bars and the dynamic exam and progress tables.
     */
    private void createViewsInitVars() {
        // Starting table 5 and largest multiplier 9 hold until restorePreferences or the first
        // showSpecificSet changes them.
        I_CurrentMulSet = 5;
        I_MinMulSet = 2;
        I_MaxMulSet = 9;
        I_CurrentStudyQuesIndex = I_MinMulSet;
        I_CurrentExamQuesIndex = I_MinMulSet;
        I_ExpectExamAnswer = 0;
        // 20 by 20 so table and multiplier values 2..19 can be used directly as indices.
        IA2_StudyStatus = new int[20][20];
        B_CoverAnswer = false;
        B_ExamMode = false;
        B_ExamPrepMode = true;
        B_FlashingEquation = false;
        B_FlashEquationState = false;
        // Starting at a real row index lets stopFlashingEquation recolor a valid row on its first
        // call.
        I_FlashEquIndex = I_MinMulSet;
        I_FlashEquationInterval = 500;

        // Tab tags are plain labels; each tab's content is a LinearLayout from the layout file.
        ts_TabSpec = new TabHost.TabSpec[3];

        th_Main = (TabHost)findViewById(android.R.id.tabhost);
        th_Main.setup();

        ts_TabSpec[0] = th_Main.newTabSpec("Tab 1");
        ts_TabSpec[0].setContent(R.id.LinearLayout_TabStudy);
        ts_TabSpec[0].setIndicator(getString(R.string.S_TAB_LABEL_STUDY), getResources().getDrawable(android.R.drawable.ic_menu_sort_alphabetically));
        th_Main.addTab(ts_TabSpec[0]);

        ts_TabSpec[1] = th_Main.newTabSpec("Tab 2");
        ts_TabSpec[1].setContent(R.id.LinearLayout_TabExam);
        ts_TabSpec[1].setIndicator(getString(R.string.S_TAB_LABEL_EXAM), getResources().getDrawable(android.R.drawable.ic_menu_edit));
        th_Main.addTab(ts_TabSpec[1]);

        ts_TabSpec[2] = th_Main.newTabSpec("Tab 3");
        ts_TabSpec[2].setContent(R.id.LinearLayout_TabPref);
        ts_TabSpec[2].setIndicator(getString(R.string.S_TAB_LABEL_PREF), getResources().getDrawable(android.R.drawable.ic_menu_preferences));
        th_Main.addTab(ts_TabSpec[2]);

        spn_MatrixSize = (Spinner) findViewById(R.id.spinner_MatrixSize);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item, cs_MatrixSizes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_MatrixSize.setAdapter(adapter);

        spn_SetSelect = (Spinner) findViewById(R.id.spinner_SetSel);
        ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item, cs_SetNames);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_SetSelect.setAdapter(adapter1);

        // Zeroes the codes for tables 2..I_MaxMulSet; restorePreferences may overwrite them right
        // after.
        for (int i_IndexSet = I_MinMulSet; i_IndexSet <= I_MaxMulSet; i_IndexSet++) {
            resetSetValues(i_IndexSet);
        }

        I_MainArea_SetSelBtnLED_Height = 0;
        I_Layout_SetProgressIndicator_Width = 0;
        ll_PrevNextSet = (LinearLayout) findViewById(R.id.LinearLayout_PrevNextSet);
        ll_SetProgressIndicators = (LinearLayout) findViewById(R.id.LinearLayout_SetProgressIndicator);
        // All 18 bars are created once; adjLayouts later hides those above I_MaxMulSet rather than
        // removing them.
        v_Indicators = new View[20];
        for (int i_Index1 = I_MinMulSet; i_Index1 <= 19; i_Index1++) {
            v_Indicators[i_Index1] = new View(ll_SetProgressIndicators.getContext());
            ll_SetProgressIndicators.addView(v_Indicators[i_Index1]);
            // A 7-pixel width is only a starting size; adjLayouts sets the real width per bar.
            v_Indicators[i_Index1].setLayoutParams((new LinearLayout.LayoutParams(7, LinearLayout.LayoutParams.FILL_PARENT)));
        }

        tw_Tabs = (TabWidget)findViewById(android.R.id.tabs);
        fl_Tabs = (FrameLayout) findViewById(android.R.id.tabcontent);
        I_MainArea_Tabs_Height = I_MainArea_TabHeight = I_MainArea_AD_Height = 0;

        I_Layout_StudyQuestion_Height = 0;
        ll_StudyQuestion = (LinearLayout) findViewById(R.id.LinearLayout_StudyCurrentQuestion);
        tv_StudyCurrentQuestion = (TextView)findViewById(R.id.TextView_StudyCurrentQuestion);
        tv_StudyCurrentAns = (TextView)findViewById(R.id.TextView_StudyCurrentAns);

        I_Layout_StudyRefCtrl_Height = 0;
        ll_StudyTableControls = (LinearLayout)findViewById(R.id.LinearLayout_StudyTableControls);
        sv_StudyRefTable = (ScrollView)findViewById(R.id.ScrollView_MulRefTable);
        tl_StudyRefTable = (TableLayout) findViewById(R.id.TableLayout_TableLeft);
        tr_StudyRefTabRows = new TableRow[20];
        tv_StudyRefTabFomus = new TextView[20];
        tv_StudyRefTabAnss = new TextView[20];
        // The study reference rows come from the layout file, one id per multiplier, and are
        // stored at the index equal to that multiplier.
        tr_StudyRefTabRows[2]  = (TableRow) findViewById(R.id.TR_MulRow02);
        tv_StudyRefTabFomus[2] = (TextView) findViewById(R.id.TV_MulEqu02);
        tv_StudyRefTabAnss[2]  = (TextView) findViewById(R.id.TV_MulAns02);
        tr_StudyRefTabRows[3]  = (TableRow) findViewById(R.id.TR_MulRow03);
        tv_StudyRefTabFomus[3] = (TextView) findViewById(R.id.TV_MulEqu03);
        tv_StudyRefTabAnss[3]  = (TextView) findViewById(R.id.TV_MulAns03);
        tr_StudyRefTabRows[4]  = (TableRow) findViewById(R.id.TR_MulRow04);
        tv_StudyRefTabFomus[4] = (TextView) findViewById(R.id.TV_MulEqu04);
        tv_StudyRefTabAnss[4]  = (TextView) findViewById(R.id.TV_MulAns04);
        tr_StudyRefTabRows[5]  = (TableRow) findViewById(R.id.TR_MulRow05);
        tv_StudyRefTabFomus[5] = (TextView) findViewById(R.id.TV_MulEqu05);
        tv_StudyRefTabAnss[5]  = (TextView) findViewById(R.id.TV_MulAns05);
        tr_StudyRefTabRows[6]  = (TableRow) findViewById(R.id.TR_MulRow06);
        tv_StudyRefTabFomus[6] = (TextView) findViewById(R.id.TV_MulEqu06);
        tv_StudyRefTabAnss[6]  = (TextView) findViewById(R.id.TV_MulAns06);
        tr_StudyRefTabRows[7]  = (TableRow) findViewById(R.id.TR_MulRow07);
        tv_StudyRefTabFomus[7] = (TextView) findViewById(R.id.TV_MulEqu07);
        tv_StudyRefTabAnss[7]  = (TextView) findViewById(R.id.TV_MulAns07);
        tr_StudyRefTabRows[8]  = (TableRow) findViewById(R.id.TR_MulRow08);
        tv_StudyRefTabFomus[8] = (TextView) findViewById(R.id.TV_MulEqu08);
        tv_StudyRefTabAnss[8]  = (TextView) findViewById(R.id.TV_MulAns08);
        tr_StudyRefTabRows[9]  = (TableRow) findViewById(R.id.TR_MulRow09);
        tv_StudyRefTabFomus[9] = (TextView) findViewById(R.id.TV_MulEqu09);
        tv_StudyRefTabAnss[9]  = (TextView) findViewById(R.id.TV_MulAns09);
        tr_StudyRefTabRows[10]  = (TableRow) findViewById(R.id.TR_MulRow10);
        tv_StudyRefTabFomus[10] = (TextView) findViewById(R.id.TV_MulEqu10);
        tv_StudyRefTabAnss[10]  = (TextView) findViewById(R.id.TV_MulAns10);
        tr_StudyRefTabRows[11]  = (TableRow) findViewById(R.id.TR_MulRow11);
        tv_StudyRefTabFomus[11] = (TextView) findViewById(R.id.TV_MulEqu11);
        tv_StudyRefTabAnss[11]  = (TextView) findViewById(R.id.TV_MulAns11);
        tr_StudyRefTabRows[12]  = (TableRow) findViewById(R.id.TR_MulRow12);
        tv_StudyRefTabFomus[12] = (TextView) findViewById(R.id.TV_MulEqu12);
        tv_StudyRefTabAnss[12]  = (TextView) findViewById(R.id.TV_MulAns12);
        tr_StudyRefTabRows[13]  = (TableRow) findViewById(R.id.TR_MulRow13);
        tv_StudyRefTabFomus[13] = (TextView) findViewById(R.id.TV_MulEqu13);
        tv_StudyRefTabAnss[13]  = (TextView) findViewById(R.id.TV_MulAns13);
        tr_StudyRefTabRows[14]  = (TableRow) findViewById(R.id.TR_MulRow14);
        tv_StudyRefTabFomus[14] = (TextView) findViewById(R.id.TV_MulEqu14);
        tv_StudyRefTabAnss[14]  = (TextView) findViewById(R.id.TV_MulAns14);
        tr_StudyRefTabRows[15]  = (TableRow) findViewById(R.id.TR_MulRow15);
        tv_StudyRefTabFomus[15] = (TextView) findViewById(R.id.TV_MulEqu15);
        tv_StudyRefTabAnss[15]  = (TextView) findViewById(R.id.TV_MulAns15);
        tr_StudyRefTabRows[16]  = (TableRow) findViewById(R.id.TR_MulRow16);
        tv_StudyRefTabFomus[16] = (TextView) findViewById(R.id.TV_MulEqu16);
        tv_StudyRefTabAnss[16]  = (TextView) findViewById(R.id.TV_MulAns16);
        tr_StudyRefTabRows[17]  = (TableRow) findViewById(R.id.TR_MulRow17);
        tv_StudyRefTabFomus[17] = (TextView) findViewById(R.id.TV_MulEqu17);
        tv_StudyRefTabAnss[17]  = (TextView) findViewById(R.id.TV_MulAns17);
        tr_StudyRefTabRows[18]  = (TableRow) findViewById(R.id.TR_MulRow18);
        tv_StudyRefTabFomus[18] = (TextView) findViewById(R.id.TV_MulEqu18);
        tv_StudyRefTabAnss[18]  = (TextView) findViewById(R.id.TV_MulAns18);
        tr_StudyRefTabRows[19]  = (TableRow) findViewById(R.id.TR_MulRow19);
        tv_StudyRefTabFomus[19] = (TextView) findViewById(R.id.TV_MulEqu19);
        tv_StudyRefTabAnss[19]  = (TextView) findViewById(R.id.TV_MulAns19);

        I_Layout_StudyCtrl_Width = 0;
        ll_StudyControls = (LinearLayout) findViewById(R.id.LinearLayout_StudyControls);
        v_StudyLine1 = findViewById(R.id.view_StudyLine1);
        ll_StudyQuestionForward = (LinearLayout) findViewById(R.id.LinearLayout_StudyQuestionForward);
        btn_StudyNextQuestion = (Button) findViewById(R.id.Button_StudyNextQuestion);
        btn_StudyLastQuestion = (Button) findViewById(R.id.Button_StudyLastQuestion);
        ll_StudyQuestionBackward = (LinearLayout) findViewById(R.id.LinearLayout_StudyQuestionBackward);
        btn_StudyPrevQuestion = (Button) findViewById(R.id.Button_StudyPrevQuestion);
        btn_StudyFirstQuestion = (Button) findViewById(R.id.Button_StudyFirstQuestion);

        ll_StudyOptions = (LinearLayout) findViewById(R.id.LinearLayout_Options);
        cb_StudyCoverAnswers = (CheckBox) findViewById(R.id.checkBox_CoverAnswers);
        btn_StudyCleanSetProgress = (Button) findViewById(R.id.Button_StudyCleanSetProgress);

        ll_ExamQuestion = (LinearLayout) findViewById(R.id.LinearLayout_ExamQuestion);
        tv_ExamCurrentQuestion = (TextView) findViewById(R.id.TextView_ExamCurrentQuestion);

        ll_ExamStartAnsBtns = (LinearLayout) findViewById(R.id.LinearLayout_ExamStartAnsBtns);
        ll_ExamStartBtnInfo = (LinearLayout) findViewById(R.id.LinearLayout_ExamStartBtnInfo);
        tv_ExamInformation = (TextView) findViewById(R.id.TextView_ExamInformation);
        btn_ExamStartStop = (Button) findViewById(R.id.Button_ExamStartStop);
        btn_ExamAns0 = (Button) findViewById(R.id.Button_AnsBtn0);
        btn_ExamAns1 = (Button) findViewById(R.id.Button_AnsBtn1);
        btn_ExamAns2 = (Button) findViewById(R.id.Button_AnsBtn2);

        sv_ExamRefTable = (ScrollView) findViewById(R.id.ScrollView_ExamRefTable);
        tl_ExamRefTable = (TableLayout) findViewById(R.id.TableLayout_ExamRefTable);
        tr_ExamRefTabRows = new TableRow[20];
        tv_ExamRefTabFomus = new TextView[20];

        // Unlike the study table, the exam reference rows are built in code, one TableRow holding
        // one TextView per multiplier 2..19.
        for (int i_IndexSet = I_MinMulSet; i_IndexSet <= 19; i_IndexSet++) {
            tr_ExamRefTabRows[i_IndexSet] = new TableRow(tl_ExamRefTable.getContext());
            tv_ExamRefTabFomus[i_IndexSet] = new TextView(tr_ExamRefTabRows[i_IndexSet].getContext());
            tr_ExamRefTabRows[i_IndexSet].addView(tv_ExamRefTabFomus[i_IndexSet]);
            tr_ExamRefTabRows[i_IndexSet].setBackgroundColor(Color.BLACK);
            tl_ExamRefTable.addView(tr_ExamRefTabRows[i_IndexSet], new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            // Placeholder text only; showSpecificSet replaces it with the formula for the current
            // table.
            tv_ExamRefTabFomus[i_IndexSet].setText(String.valueOf(i_IndexSet));
        }

        btn_CleanAllResult = (Button) findViewById(R.id.button_PrefCleanResult);

        sv_StudyProgressRefTable = (ScrollView) findViewById(R.id.ScrollView_PrefStudyProgressRefTable);
        tl_PrefProgressTable = (TableLayout) findViewById(R.id.TableLayout_PrefStudyProgressRefTable);
        tr_PrefProgressTabRows = new TableRow[20];
        tv_AllProgressIndicators = new TextView[20][20];
        // Builds one row per table with a label cell followed by 18 cells for multipliers 2..19;
        // showSpecificStudyStatus and showAllStudyProgress color the cells.
        for (int i_IndexSet = I_MinMulSet; i_IndexSet <= 19; i_IndexSet++) {
            tr_PrefProgressTabRows[i_IndexSet] = new TableRow(tl_PrefProgressTable.getContext());

            TextView tv_Temp;
            tv_Temp = new TextView(tr_PrefProgressTabRows[i_IndexSet].getContext());
            // Right-aligned two-digit labels keep the rows lined up, for example " 7 x " and "12 x
            // ".
            String s_Temp1 = String.format("%2d x ", (i_IndexSet));
            tv_Temp.setText(s_Temp1);
            tr_PrefProgressTabRows[i_IndexSet].addView(tv_Temp);

            for (int i_IndexItem = I_MinMulSet; i_IndexItem <= 19; i_IndexItem++) {
                tv_AllProgressIndicators[i_IndexSet][i_IndexItem] = new TextView(tr_PrefProgressTabRows[i_IndexSet].getContext());
                s_Temp1 = String.format("%2d", (i_IndexItem));
                tv_AllProgressIndicators[i_IndexSet][i_IndexItem].setText(s_Temp1);
                tr_PrefProgressTabRows[i_IndexSet].addView(tv_AllProgressIndicators[i_IndexSet][i_IndexItem]);
            }

            tr_PrefProgressTabRows[i_IndexSet].setBackgroundColor(Color.BLACK);

            // Each row is added with a fixed height of 10 pixels.
            tl_PrefProgressTable.addView(tr_PrefProgressTabRows[i_IndexSet], new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, 10));
        }
    }

    /**
     * Sizes every area from the screen size and shows, hides or relabels rows, bars and spinner
     * entries for the current I_MinMulSet..I_MaxMulSet range; called at startup and on each
     * matrix-size change.
     */
    private void adjLayouts() {
        DisplayMetrics dm_Screen = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm_Screen);
        int i_ScrWidthPix = dm_Screen.widthPixels;
        int i_ScrHeightPix = dm_Screen.heightPixels;

        // Combined height of the title area and the status bar, subtracted below to get the usable
        // height.
        I_TitleBarNotiBar_Height = getTitleBarHeight() + getStatusBarHeightFromResources();

        // Fixed pixel heights for the set selector strip and the ad banner.
        I_MainArea_SetSelBtnLED_Height = 52;
        I_MainArea_AD_Height = 75;
        // Half the screen width is split evenly across the visible bars.
        I_Layout_SetProgressIndicator_Width = (int) (i_ScrWidthPix * 0.5);
        ll_PrevNextSet.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, I_MainArea_SetSelBtnLED_Height));
        spn_SetSelect.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (i_ScrWidthPix * 0.5), LinearLayout.LayoutParams.MATCH_PARENT));

        for (int i_Index1 = I_MinMulSet; i_Index1 <= I_MaxMulSet; i_Index1++) {
            v_Indicators[i_Index1].setVisibility(View.VISIBLE);
            // For example a 720-pixel-wide screen gives 360 pixels, and a range of 2..9 has 8
            // bars, so each bar is 45 pixels wide.
            v_Indicators[i_Index1].setLayoutParams(new LinearLayout.LayoutParams(
                    I_Layout_SetProgressIndicator_Width / (I_MaxMulSet - I_MinMulSet + 1),
                    LinearLayout.LayoutParams.MATCH_PARENT));

        }
        // Bars above the current largest multiplier are set to GONE so they take no space.
        for (int i_Index1 = I_MaxMulSet+1; i_Index1 <= 19; i_Index1++) {
            v_Indicators[i_Index1].setVisibility(View.GONE);
        }

        // One label per table in range, for example 8 labels " 2 x" to " 9 x" for a largest
        // multiplier of 9; position maps back to table by adding I_MinMulSet.
        CharSequence[] cs_TempNames = new CharSequence[I_MaxMulSet-I_MinMulSet+1];
        int i_Index2 = 0;
        for (int i_IndexSet = I_MinMulSet; i_IndexSet <= I_MaxMulSet; i_IndexSet++) {
            cs_TempNames[i_Index2] = String.format("%2d x", i_IndexSet);
            i_Index2 += 1;
        }

        ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item, cs_TempNames);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Replacing the adapter keeps the set spinner from offering tables outside the current
        // range.
        spn_SetSelect.setAdapter(adapter1);

        I_MainArea_TabHeight = th_Main.getTabWidget().getChildAt(0).getLayoutParams().height;
        // Tab content height is what remains after the bars, selector strip, tab strip and ad,
        // less 8 more pixels; for example 1280 − 50 − 52 − 100 − 75 − 6 − 2 gives 995.
        I_MainArea_Tabs_Height = i_ScrHeightPix - I_TitleBarNotiBar_Height -
                I_MainArea_SetSelBtnLED_Height - I_MainArea_TabHeight - I_MainArea_AD_Height - 6 - 2;
        fl_Tabs.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, I_MainArea_Tabs_Height));

        // Study tab splits its height 20/80 between the question line and the table-plus-controls
        // area; with 995 pixels that is 199 and 796.
        I_Layout_StudyQuestion_Height = (int) (I_MainArea_Tabs_Height * 0.2);
        ll_StudyQuestion.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, I_Layout_StudyQuestion_Height));
        tv_StudyCurrentQuestion.setLayoutParams(new LinearLayout.LayoutParams(
                (int)(i_ScrWidthPix * 0.7), LinearLayout.LayoutParams.MATCH_PARENT));
        tv_StudyCurrentAns.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (i_ScrWidthPix * 0.3), LinearLayout.LayoutParams.MATCH_PARENT));

        I_Layout_StudyRefCtrl_Height = (int) (I_MainArea_Tabs_Height * 0.8);
        ll_StudyTableControls.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, I_Layout_StudyRefCtrl_Height));
        // Study tab splits its width 48/52 between the reference table and the navigation
        // controls.
        I_Layout_StudyRefTable_Width = (int) (i_ScrWidthPix * 0.48);
        sv_StudyRefTable.setLayoutParams(new LinearLayout.LayoutParams(
                I_Layout_StudyRefTable_Width, LinearLayout.LayoutParams.MATCH_PARENT));
        // Study rows are shown only up to the largest multiplier; higher rows are set to GONE.
        for (int i_Index1 = I_MinMulSet; i_Index1 <= I_MaxMulSet; i_Index1++) {
            tr_StudyRefTabRows[i_Index1].setVisibility(View.VISIBLE);
        }
        for (int i_Index1 = I_MaxMulSet + 1; i_Index1 <= 19; i_Index1++) {
            tr_StudyRefTabRows[i_Index1].setVisibility(View.GONE);
        }
        int i_MulRefFontSize = 20;
        // Formula cells take 60% of the table width, leaving the rest to the answer column.
        int i_FieldFormuWidth = (int) (I_Layout_StudyRefTable_Width * 0.6);
        for (int i_Row = I_MinMulSet; i_Row <= I_MaxMulSet; i_Row++) {
            tv_StudyRefTabFomus[i_Row].setTextSize(TypedValue.COMPLEX_UNIT_DIP, i_MulRefFontSize);
            tv_StudyRefTabFomus[i_Row].setWidth(i_FieldFormuWidth);

            tv_StudyRefTabAnss[i_Row].setTextSize(TypedValue.COMPLEX_UNIT_DIP, i_MulRefFontSize);
        }

        // A 2-pixel divider as tall as the table-plus-controls area.
        v_StudyLine1.setLayoutParams(new LinearLayout.LayoutParams(
                2, I_Layout_StudyRefCtrl_Height));
        // Forward buttons get 35% and backward buttons 20% of the area height; within each pair
        // the widths split 70/30.
        I_Layout_StudyCtrl_Width = (int) (i_ScrWidthPix * 0.52);
        ll_StudyQuestionForward.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (I_Layout_StudyRefCtrl_Height * 0.35)));
        btn_StudyNextQuestion.setLayoutParams(new LinearLayout.LayoutParams(
                (int)(I_Layout_StudyCtrl_Width * 0.7), LinearLayout.LayoutParams.MATCH_PARENT));
        btn_StudyLastQuestion.setLayoutParams(new LinearLayout.LayoutParams(
                (int)(I_Layout_StudyCtrl_Width * 0.3), LinearLayout.LayoutParams.MATCH_PARENT));
        ll_StudyQuestionBackward.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (I_Layout_StudyRefCtrl_Height * 0.2)));
        btn_StudyPrevQuestion.setLayoutParams(new LinearLayout.LayoutParams(
                (int)(I_Layout_StudyCtrl_Width * 0.7), LinearLayout.LayoutParams.MATCH_PARENT));
        btn_StudyFirstQuestion.setLayoutParams(new LinearLayout.LayoutParams(
                (int)(I_Layout_StudyCtrl_Width * 0.3), LinearLayout.LayoutParams.MATCH_PARENT));

        // Exam tab splits its height 30/40/30 between the question, the start and answer buttons,
        // and the reference table.
        I_Layout_ExamQuestion_Height = (int) (I_MainArea_Tabs_Height * 0.3);
        ll_ExamQuestion.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, I_Layout_ExamQuestion_Height));
        tv_ExamCurrentQuestion.setLayoutParams(new LinearLayout.LayoutParams(
                (int)(i_ScrWidthPix * 0.7), LinearLayout.LayoutParams.MATCH_PARENT));

        // The start and answer strip splits the width 40/60, and each answer button takes 32% of
        // its part.
        I_Layout_ExamStartAnsBtns_Height = (int) (I_MainArea_Tabs_Height * 0.4);
        I_Layout_ExamStartBtnInfo_Width = (int) (i_ScrWidthPix * 0.4);
        I_Layout_ExamAnsBtnArea_Width = (int) (i_ScrWidthPix * 0.6);
        ll_ExamStartAnsBtns.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, I_Layout_ExamStartAnsBtns_Height));
        ll_ExamStartBtnInfo.setLayoutParams(new LinearLayout.LayoutParams(
                I_Layout_ExamStartBtnInfo_Width, LinearLayout.LayoutParams.MATCH_PARENT));
        btn_ExamAns0.setLayoutParams(new LinearLayout.LayoutParams(
                (int)(I_Layout_ExamAnsBtnArea_Width * 0.32), LinearLayout.LayoutParams.MATCH_PARENT));
        btn_ExamAns1.setLayoutParams(new LinearLayout.LayoutParams(
                (int)(I_Layout_ExamAnsBtnArea_Width * 0.32), LinearLayout.LayoutParams.MATCH_PARENT));
        btn_ExamAns2.setLayoutParams(new LinearLayout.LayoutParams(
                (int)(I_Layout_ExamAnsBtnArea_Width * 0.32), LinearLayout.LayoutParams.MATCH_PARENT));
        btn_ExamAns0.setTextSize(21);
        btn_ExamAns1.setTextSize(21);
        btn_ExamAns2.setTextSize(21);
        // Answer buttons start hidden; only the exam start path makes them visible again.
        btn_ExamAns0.setVisibility(View.GONE);
        btn_ExamAns1.setVisibility(View.GONE);
        btn_ExamAns2.setVisibility(View.GONE);

        I_Layout_ExamRefCtrlArea_Height = (int) (I_MainArea_Tabs_Height * 0.3);
        I_Layout_ExamRefTable_Width = (int) (i_ScrWidthPix * 0.4);
        sv_ExamRefTable.setLayoutParams(new LinearLayout.LayoutParams(
                I_Layout_ExamRefTable_Width, I_Layout_ExamRefCtrlArea_Height));
        // Same show and hide rule as the study rows, applied to the built-in-code exam rows.
        for (int i_Index1 = I_MinMulSet; i_Index1 <= I_MaxMulSet; i_Index1++) {
            tr_ExamRefTabRows[i_Index1].setVisibility(View.VISIBLE);
        }
        for (int i_Index1 = I_MaxMulSet + 1; i_Index1 <= 19; i_Index1++) {
            tr_ExamRefTabRows[i_Index1].setVisibility(View.GONE);
        }
        i_MulRefFontSize = 20;
        for (int i_Row = I_MinMulSet; i_Row <= I_MaxMulSet; i_Row++) {
            tv_ExamRefTabFomus[i_Row].setTextSize(TypedValue.COMPLEX_UNIT_DIP, i_MulRefFontSize);
        }

        // getHeight reports a size only after a layout pass; when called from onCreate it may
        // return 0, leaving just the 4-pixel margin.
        I_Layout_PrefMatrixSize_Height = spn_MatrixSize.getHeight() + 4;
        I_Layout_PrefCleanBTN_Height = btn_CleanAllResult.getHeight() + 4;
        // The progress grid gets whatever tab height the size spinner and clean button leave.
        I_Layout_PrefAllPregress_Height = I_MainArea_Tabs_Height -
                I_Layout_PrefMatrixSize_Height - I_Layout_PrefCleanBTN_Height;
        sv_StudyProgressRefTable.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, I_Layout_PrefAllPregress_Height));

        // Moves the size spinner to match I_MaxMulSet, the reverse of the position + 9 mapping in
        // its listener.
        spn_MatrixSize.setSelection(I_MaxMulSet - 9);
    }

    /**
     * Makes a table current: rewrites the formulas in both reference tables, shows or hides
     * answers, repaints status colors, updates the exam status text, and then ends any live exam
     * or shows the first study question.
     */
    private void showSpecificSet(int i_SetNo) {
        I_CurrentMulSet = i_SetNo;
        // Every call restarts study at the first multiplier, including calls from the
        // cover-answers checkbox.
        I_CurrentStudyQuesIndex = I_MinMulSet;

        boolean b_ShowAns = false;
        // Answers are hidden when the user covers them or while an exam is live.
        if (cb_StudyCoverAnswers.isChecked() || B_ExamMode) {
            b_ShowAns = false;
        } else {
            b_ShowAns = true;
        }

        // Only rows in the current range are rewritten; rows above it are hidden by adjLayouts and
        // keep old text.
        for (int i_IndexMulxer = I_MinMulSet; i_IndexMulxer <= I_MaxMulSet; i_IndexMulxer++) {

            String s_Temp1 = String.format("%2d x %2d =", i_SetNo, i_IndexMulxer);
            tv_StudyRefTabFomus[i_IndexMulxer].setText(s_Temp1);
            tv_ExamRefTabFomus [i_IndexMulxer].setText(s_Temp1);

            if (b_ShowAns) {
                s_Temp1 = String.valueOf(i_SetNo * i_IndexMulxer);
                tv_StudyRefTabAnss[i_IndexMulxer].setText(s_Temp1);
            } else {
                tv_StudyRefTabAnss[i_IndexMulxer].setText("");
            }
        }

        // Colors must be repainted for the new table, since rows and bars are shared by every
        // table.
        showSpecificStudyStatus(i_SetNo);

        tv_ExamCurrentQuestion.setText("");
        tv_ExamInformation.setText("");
        // Any set below 100% shows the not-finished message with a resume label; a passed set
        // offers a retry.
        if (getSetStudyProgress(I_CurrentMulSet) != 100) {
            tv_ExamCurrentQuestion.setTextColor(Color.YELLOW);
            tv_ExamCurrentQuestion.setText(R.string.S_EXAM_SET_NOT_YET_FINISHED);
            btn_ExamStartStop.setText(R.string.S_EXAM_BTN_CONTINUE);
        } else {
            tv_ExamCurrentQuestion.setTextColor(Color.GREEN);
            tv_ExamCurrentQuestion.setText(R.string.S_EXAM_SET_FINISHED);
            btn_ExamStartStop.setText(R.string.S_EXAM_BTN_TRYAGAIN);
        }

        // Switching tables during an exam ends it, so the next start-button press begins fresh on
        // the new table.
        if (B_ExamMode) {
            B_ExamMode = false;
            B_ExamPrepMode = true;

            btn_ExamAns0.setVisibility(View.GONE);
            btn_ExamAns1.setVisibility(View.GONE);
            btn_ExamAns2.setVisibility(View.GONE);
        } else {
            // Outside an exam, the first study question is shown and its row starts blinking.
            showSpecificStudyQuestion(I_CurrentStudyQuesIndex);
        }
    }

    /**
     * Paints one table's codes onto the shared indicator bars, both reference tables and that
     * table's row in the progress grid, one color per code.
     */
    private void showSpecificStudyStatus(int i_SetIndex) {
        int i_Color = Color.BLACK;

        for (int i_IndexItem = I_MinMulSet; i_IndexItem <= I_MaxMulSet; i_IndexItem++) {

            // Codes outside 0..3 match no case, so the cell takes the color of the previous
            // multiplier.
            switch (IA2_StudyStatus[i_SetIndex][i_IndexItem]) {
                case 0:
                    i_Color = Color.BLACK;
                    break;
                case 1:
                    i_Color = Color.RED;
                    break;
                case 2:
                    i_Color = Color.YELLOW;
                    break;
                case 3:
                    i_Color = Color.GREEN;
                    break;
            }

            // The bars and reference rows are shared, so whichever table was painted last is what
            // they show.
            v_Indicators[i_IndexItem].setBackgroundColor(i_Color);
            tr_StudyRefTabRows[i_IndexItem].setBackgroundColor(i_Color);
            tr_ExamRefTabRows [i_IndexItem].setBackgroundColor(i_Color);
            tv_AllProgressIndicators[i_SetIndex][i_IndexItem].setBackgroundColor(i_Color);
        }
    }

    /**
     * Shows one study question, with its answer unless covered, scrolls its reference row into
     * view and makes that row blink.
     */
    private void showSpecificStudyQuestion(int i_QuesIndex) {

        String s_Temp1 = String.format("%d x %d =", I_CurrentMulSet, i_QuesIndex);
        tv_StudyCurrentQuestion.setText(s_Temp1);
        // Checks only the checkbox, not B_ExamMode, to decide whether to show the answer, for
        // example " 35" for 5 x 7.
        if (!cb_StudyCoverAnswers.isChecked()) {
            s_Temp1 = String.format("%3d", I_CurrentMulSet * i_QuesIndex);
        } else {
            s_Temp1 = "";
        }
        tv_StudyCurrentAns.setText(s_Temp1);

        // Asks the scroll view to bring the row into view, using a 100 by 100 rectangle at the
        // row's own origin.
        tr_StudyRefTabRows[i_QuesIndex].requestRectangleOnScreen(new Rect(0, 0, 100, 100), true);

        // Restarts blinking on the new row every 500 ms; the previous row returns to light gray
        // first.
        startFlashingEquation(i_QuesIndex, 500);
    }

    /**
     * Repaints the whole progress grid, all tables 2..19 by all multipliers 2..19, from
     * IA2_StudyStatus.
     */
    private void showAllStudyProgress() {
        int i_Color = Color.BLACK;

        for (int i_IndexSet = I_MinMulSet; i_IndexSet <= 19; i_IndexSet++) {
            for (int i_IndexItem = I_MinMulSet; i_IndexItem <= 19; i_IndexItem++) {

                switch (IA2_StudyStatus[i_IndexSet][i_IndexItem]) {
                    case 0:
                        i_Color = Color.BLACK;
                        break;
                    case 1:
                        i_Color = Color.RED;
                        break;
                    case 2:
                        i_Color = Color.YELLOW;
                        break;
                    case 3:
                        i_Color = Color.GREEN;
                        break;
                }

                tv_AllProgressIndicators[i_IndexSet][i_IndexItem].setBackgroundColor(i_Color);
            }
        }
    }

    /**
     * Picks a random question that is not yet at code 3, preferring any index other than the
     * current one; returns the current index if it is the only one left, or -1 if none is left.
     */
    private int getNextExamQuestion(int i_SetIndex, int i_CurrQuesIndex) {
        boolean b_CurrIndexAvail = false;
        List<Integer> lst_AvailIndexes = new ArrayList<Integer>();

        for (int i_Index = I_MinMulSet; i_Index <= I_MaxMulSet; i_Index++) {
            // Codes 0, 1 and 2 are still open; only 3 takes a question out of the exam.
            if (IA2_StudyStatus[i_SetIndex][i_Index] <= 2) {
                if (i_Index != i_CurrQuesIndex) {
                    lst_AvailIndexes.add(i_Index);
                } else {
                    b_CurrIndexAvail = true;
                }
            }
        }

        int i_Counter = lst_AvailIndexes.size();
        // An empty list with the current index still open returns that index unchanged; with
        // nothing open it returns -1, which callers reject by comparing against I_MinMulSet.
        if (i_Counter == 0) {
            if (!b_CurrIndexAvail) {
                i_CurrQuesIndex = -1;
            }
        } else {
            // Math.random is in [0, 1), so the index is in 0..size−1; for example 5 open questions
            // give 0..4.
            int i_RandomIndex = (int)(Math.random() * i_Counter);
            i_CurrQuesIndex = lst_AvailIndexes.get(i_RandomIndex);
        }
        return (i_CurrQuesIndex);
    }

    /**
     * Shows one exam question, fills the three answer buttons with the correct product and two
     * distractors at random positions, scrolls the reference row into view and makes it blink.
     */
    private void showSpecificExamQuestion(int i_QuesIndex) {
        Button[] btn_TempAns = new Button[]{btn_ExamAns0, btn_ExamAns1, btn_ExamAns2};
        for (int i_Temp1 = 0; i_Temp1 <= 2; i_Temp1++) {
            btn_TempAns[i_Temp1].setClickable(true);
        }

        I_CurrentExamQuesIndex = i_QuesIndex;
        // Stored so the answer listener can compare the tapped number with it.
        I_ExpectExamAnswer = I_CurrentMulSet * i_QuesIndex;

        String s_Temp1 = String.format("%2d x %2d = ?", I_CurrentMulSet, i_QuesIndex);
        tv_ExamCurrentQuestion.setTextColor(Color.CYAN);
        tv_ExamCurrentQuestion.setText(s_Temp1);

        // The correct answer goes on a random button; the two wrong ones fill the other two slots
        // in turn.
        int i_RandomIndex = (int)(Math.random() * 3);
        btn_TempAns[i_RandomIndex].setText(String.valueOf(I_ExpectExamAnswer));

        int i_AnsWrong01, i_AnsWrong02;
        // Products over 10 get distractors 10 below and 10 above, for example 35 gives 25 and 45;
        // products up to 10 move by the table instead, so 5 x 2 = 10 gives 5 and 15.
        if (I_ExpectExamAnswer > 10) {
            i_AnsWrong01 = I_ExpectExamAnswer - 10;
            i_AnsWrong02 = I_ExpectExamAnswer + 10;
        } else {
            i_AnsWrong01 = I_ExpectExamAnswer - I_CurrentMulSet;
            i_AnsWrong02 = I_ExpectExamAnswer + I_CurrentMulSet;
        }
        // Offsets 1 and 2 modulo 3 always land on the two buttons other than the correct one; for
        // example a correct slot of 2 puts the distractors on slots 0 and 1.
        btn_TempAns[(i_RandomIndex+1)%3].setText(String.valueOf(i_AnsWrong01));
        btn_TempAns[(i_RandomIndex+2)%3].setText(String.valueOf(i_AnsWrong02));

        tr_ExamRefTabRows[i_QuesIndex].requestRectangleOnScreen(new Rect(0, 0, 100, 100), true);

        startFlashingEquation(i_QuesIndex, 500);
    }

    /**
     * Turns a table's codes into a percentage: each multiplier counts a full share at code 3, half
     * at 2, a quarter at 1 and nothing at 0.
     */
    private int getSetStudyProgress(int i_SetIndex) {
        int i_CountGood = 0;
        // Count of multipliers in range, for example 8 for 2..9.
        int i_CountElement = I_MaxMulSet - I_MinMulSet + 1;

        double f_AccProgress = 0.0, f_IncGood, f_IncTBI, f_IncBad;
        // With 8 multipliers a full share is 12.5, half is 6.25 and a quarter is 3.125.
        f_IncGood = 100.0 / i_CountElement;
        f_IncTBI = f_IncGood / 2;
        f_IncBad = f_IncGood / 4;

        for (int i_Index1 = I_MinMulSet; i_Index1 <= I_MaxMulSet; i_Index1++) {

            switch (IA2_StudyStatus[i_SetIndex][i_Index1]) {
                case 1:
                    f_AccProgress += f_IncBad;
                    break;
                case 2:
                    f_AccProgress += f_IncTBI;
                    break;
                case 3:
                    f_AccProgress += f_IncGood;
                    i_CountGood += 1;
                    break;
            }

        }

        int i_ProgressPercent;
        // Exactly 100 is returned only when every multiplier is at code 3; otherwise the sum is
        // truncated, so seven at 3 and one at 2 give 93.75 and then 93.
        if (i_CountGood == i_CountElement) {
            i_ProgressPercent = 100;
        } else {
            i_ProgressPercent = (int) f_AccProgress;
        }
        return (i_ProgressPercent);
    }

    /**
     * Points the blink loop at a new row and interval; the runnable reads these fields on its next
     * tick.
     */
    private void startFlashingEquation(int i_EquIndex, int i_Interval) {
        // Resets the previously flashed row to light gray before I_FlashEquIndex moves, so it is
        // not left black or white.
        stopFlashingEquation();

        B_FlashEquationState = false;
        I_FlashEquIndex = i_EquIndex;
        I_FlashEquationInterval = i_Interval;
        B_FlashingEquation = true;
    }

    /**
     * Recolors the current flash row in both tables and resets the toggle; it leaves
     * B_FlashingEquation unchanged.
     */
    private void stopFlashingEquation() {
        tv_StudyRefTabFomus[I_FlashEquIndex].setTextColor(Color.LTGRAY);
        tv_ExamRefTabFomus[I_FlashEquIndex].setTextColor(Color.LTGRAY);
        B_FlashEquationState = false;
    }
    /**
     * Zeroes every multiplier 2..19 of one table, wider than the current range.
     */
    private void resetSetValues(int i_CurrMulSet) {
        for (int i_IndexMulxer = I_MinMulSet; i_IndexMulxer <= 19; i_IndexMulxer++) {
            IA2_StudyStatus[i_CurrMulSet][i_IndexMulxer] = 0;
        }
    }
    /**
     * Reads back the matrix size and status grid saved by onPause, table-major with one digit per
     * cell.
     */
    private void restorePreferences() {

        SharedPreferences sp_Pref = getSharedPreferences(S_PreferenceKeyMain, Context.MODE_PRIVATE);

        // An empty default marks a first run, when nothing is restored and the starting values
        // stand.
        String s_MatrixSize = sp_Pref.getString(S_PreferenceKeyMatrixSize, "");
        String s_AllStatus  = sp_Pref.getString(S_PreferenceKeyAllStatus, "");

        // Only the matrix size is checked; the status string is then read as 324 single digits in
        // the same order onPause wrote them.
        if (!"".equals(s_MatrixSize)) {
            I_MaxMulSet = Integer.valueOf(s_MatrixSize);

            int i_CharIndex = 0;
            for (int i_IndexSet = I_MinMulSet; i_IndexSet <= 19; i_IndexSet++) {
                for (int i_IndexItem = I_MinMulSet; i_IndexItem <= 19; i_IndexItem++) {
                    // Each one-character substring parses to a code 0..3; i_CharIndex runs from 0
                    // to 323.
                    IA2_StudyStatus[i_IndexSet][i_IndexItem] = Integer.valueOf(s_AllStatus.substring(i_CharIndex, i_CharIndex+1));
                    i_CharIndex++;
                }
            }
        }
    }
    /**
     * The top of the window's visible display frame, which is the space taken by the status bar.
     */
    private int getStatusBarHeight() {
        Rect frameWindow = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frameWindow);
        return frameWindow.top;
    }
    /**
     * Reads the platform's status_bar_height dimension by name; returns 0 if the lookup finds no
     * resource id.
     */
    private int getStatusBarHeightFromResources() { // Similar to the above method
        int result = 0;

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }
    /**
     * Title bar height is the content view's top minus the status-bar height taken from the
     * visible frame.
     */
    private int getTitleBarHeight() {
        int contentTop = this.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return contentTop - getStatusBarHeight();
    }
}
