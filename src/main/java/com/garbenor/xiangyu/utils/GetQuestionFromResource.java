/*
 * Builds exactly 12 Question objects for one question set. Each is named "question", then the set
 * index, then a two-digit number from 01 to 12.
 */
package com.garbenor.xiangyu.utils;

import android.content.Context;

import com.garbenor.xiangyu.model.Question;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GetQuestionFromResource {
	public static List<Question> GetQuestion(final int index,Context context) throws JSONException {
		List<Question> questionslist=new ArrayList<Question>();
		
		for(int n=1;n<=12;n++){
			// For index 3 and n 7 the name is "question307".
			String s = "question"+index+String.format("%02d",n);
			Question question=new Question(s, context);
			questionslist.add(question);
		}
		return questionslist;
	}
}
