/*
 * Builds one round of the fate game. It returns three results in order: the text of string
 * resource question_<index>, an updated people count, and the question from
 * GetQuestionFromResource.
 */
package com.garbenor.xiangyu.httprunner;

import android.content.res.Resources;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.utils.GetQuestionFromResource;

public class GetGameFate extends HttpRunner {

    /**
     * Param 2 resets this field on every run before getPeopleNum uses it, so no count carries over
     * between events.
     */
    private int peoplenumber=0;
    @Override
    public void onEventRun(Event event) throws Exception {

        XApplication mApp = XHApplication.getApplication();
        Resources mResources = mApp.getResources();
        int number = (Integer) event.getParamAtIndex(0);
        int index = (Integer) event.getParamAtIndex(1);
        peoplenumber=(Integer) event.getParamAtIndex(2);
        // getIdentifier returns 0 when no question_<index> string exists, and getString then
        // throws.
        int id = mResources.getIdentifier("question_" + index, "string", mApp.getPackageName());
        event.addReturnParam(XHApplication.getApplication().getResources().getString(id));
        event.addReturnParam(getPeopleNum(number));
        event.addReturnParam(GetQuestionFromResource.GetQuestion(index,XHApplication.getApplication()));
        event.setSuccess(true);

    }


    /**
     * The cast truncates, so the result lies in [start, end) rounded down.
     */
    private int getRand(float start, float end) {
        return (int) (Math.random() * (end - start) + start);
    }

    /**
     * Any number other than 1 draws from the same random range.
     */
    private int getPeopleNum(int number) {
        switch (number) {
            // 只开始不变
            case 1:
                break;
            // 大量减少
            case -1:
                // With peoplenumber 100 the draw falls in [20, 83.33) and truncates to 20 through
                // 83.
                peoplenumber=getRand(peoplenumber * 0.2f, peoplenumber * 0.83333333333f);
                break;
            default:
                peoplenumber=getRand(peoplenumber * 0.2f, peoplenumber * 0.83333333333f);
                break;
        }
        return peoplenumber;

    }

}
