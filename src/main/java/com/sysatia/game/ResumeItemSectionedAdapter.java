/*
 * Shows a results summary of answered quiz questions as a sectioned list. Each question is a
 * section: its header gives the question number, a verdict and the question text, and its rows are
 * the question's possible answers. Each row is coloured by comparing its answer ID with the
 * correct answer and the user's answer. Headers and rows use the same layout and view holder, and
 * each bind switches which part of it is visible. Section and row counts come directly from the
 * question list and from each question's possible answers.
 */
package com.sysatia.game;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.sysatia.doctortrivia.R;
import com.sysatia.latteforandroid.datalatte.Answer;
import com.sysatia.latteforandroid.datalatte.Question;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for RecyclerView questions answered
 *
 */
class ResumeItemSectionedAdapter extends SectionedRecyclerViewAdapter<ResumeItemSectionedAdapter.AnswerView> {

     /**
      * Used only while binding, to load icons through Picasso and to resolve colour resources.
      */
     private Context mContext;
     /**
      * Each question is one section. The constructor keeps the caller's list itself, so the
      * adapter must be notified when that list changes.
      */
     private ArrayList<Question> questions;

    public ResumeItemSectionedAdapter(Context context, ArrayList<Question> dataQuestions) {
        this.questions = dataQuestions;
        this.mContext = context;
    }

    @Override
    public int getSectionCount() {
        return questions.size();
    }

    @Override
    public int getItemCount(int section) {
        // One row per possible answer, so a question with four answers gives one header and four
        // rows.
        return questions.get(section).getPossibleAnswers().size();
    }

    @Override
    public void onBindHeaderViewHolder(AnswerView holder, int section) {
        String pre;
        // Headers and rows share one holder type, so both visibilities are set on every bind.
        // Without this, a recycled answer row would keep showing its answer container under the
        // title.
        holder.questionTitle.setVisibility(View.VISIBLE);
        holder.mainContainer.setVisibility(View.GONE);
        // The header verdict uses the user answer's correct flag equal to 1, not the ID comparison
        // used for the rows. Example: section 0 with flag 1 gives "Pregunta 1: Correcta" in the
        // first colour, then two line breaks and the question text.
        if(questions.get(section).getUserAnswer().getCorrect() ==  1) {
            pre = "<font color=\"#00BFA5\" size=\"100\">Pregunta "+String.valueOf(section+1)+": Correcta</font><br><br>"+questions.get(section).getText();
        } else {
            pre = "<font color=\"#CC4158\" size=\"100\">Pregunta "+String.valueOf(section+1)+": Incorrecta</font><br><br>"+questions.get(section).getText();
        }
        // Html.fromHtml renders the font tags and line breaks. The question text is appended
        // without escaping, so any markup it contains is rendered too.
        holder.questionTitle.setText(Html.fromHtml(pre));
    }

    @Override
    public void onBindViewHolder(AnswerView holder, int section, int relativePosition, int absolutePosition) {
        Question currentQuestion = questions.get(section);
        Answer correctAnswer = currentQuestion.getCorrectAnswer();
        Answer userAnswer = currentQuestion.getUserAnswer();
        // Answers are matched by ID only, so the possible answers must carry the same IDs as the
        // correct and user answer objects.
        boolean isUserCorrect = correctAnswer.getAnswerID() == userAnswer.getAnswerID();
        Answer possibleAnswer = currentQuestion.getPossibleAnswers().get(relativePosition);
        boolean isThatCorrect = possibleAnswer.getAnswerID() == correctAnswer.getAnswerID();

        // The outer if has no braces, so the else further down belongs to it. Example: answers
        // with IDs 1, 2 and 3, correct ID 2 and user ID 3. Row 1 gets the blank outline in the
        // fixed colour, row 2 the marked icon in the button colour, and row 3 the outline-marked
        // icon in the reject colour.
        if(possibleAnswer.getAnswerID() == userAnswer.getAnswerID())
            if(isUserCorrect) {
                Picasso.with(mContext).load(R.drawable.ic_checkbox_marked_grey600_36dp).into(holder.iconStatus);
                holder.iconStatus.setColorFilter(mContext.getResources().getColor(R.color.button));
                holder.answerText.setTextColor(mContext.getResources().getColor(R.color.button));
            } else {
                if(isThatCorrect) {
                    Picasso.with(mContext).load(R.drawable.ic_checkbox_marked_grey600_36dp).into(holder.iconStatus);
                    holder.iconStatus.setColorFilter(mContext.getResources().getColor(R.color.button));
                    holder.answerText.setTextColor(mContext.getResources().getColor(R.color.button));
                } else {
                    Picasso.with(mContext).load(R.drawable.ic_checkbox_marked_outline_grey600_36dp).into(holder.iconStatus);
                    holder.iconStatus.setColorFilter(mContext.getResources().getColor(R.color.rejectColor));
                    holder.answerText.setTextColor(mContext.getResources().getColor(R.color.rejectColor));
                }
            }
        else {
            if(isThatCorrect) {
                Picasso.with(mContext).load(R.drawable.ic_checkbox_marked_grey600_36dp).into(holder.iconStatus);
                holder.iconStatus.setColorFilter(mContext.getResources().getColor(R.color.button));
                holder.answerText.setTextColor(mContext.getResources().getColor(R.color.button));
            } else {
                Picasso.with(mContext).load(R.drawable.ic_checkbox_blank_outline_grey600_36dp).into(holder.iconStatus);
                holder.iconStatus.setColorFilter(Color.parseColor("#54000000"));
                holder.answerText.setTextColor(Color.parseColor("#54000000"));
            }
        }
        String textAnswer = possibleAnswer.getText();
        // Rows are numbered from 1 by their position inside the section, for example "2. "
        // followed by the answer text.
        holder.answerText.setText(String.valueOf(relativePosition+1)+". "+textAnswer);
        // The reverse of the header bind: the title is hidden and the answer container is shown.
        holder.questionTitle.setVisibility(View.GONE);
        holder.mainContainer.setVisibility(View.VISIBLE);
        holder.iconStatus.setVisibility(View.GONE);
    }

    @Override
    public AnswerView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same layout. attachToRoot is false because RecyclerView adds
        // the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_resume, parent, false);
        return new AnswerView(v);
    }

    /**
     * Looks up the views of the shared layout once, when the holder is created, so each later bind
     * reuses them.
     */
    public class AnswerView extends RecyclerView.ViewHolder {
        TextView questionTitle;
        ImageView iconStatus;
        TextView answerText;
        LinearLayout mainContainer;

        public AnswerView(View itemView) {
            super(itemView);
            questionTitle = (TextView) itemView.findViewById(R.id.questionTitle);
            iconStatus = (ImageView) itemView.findViewById(R.id.iconStatus);
            answerText = (TextView) itemView.findViewById(R.id.answerText);
            mainContainer=(LinearLayout) itemView.findViewById(R.id.mainContainer);
        }
    }
}
