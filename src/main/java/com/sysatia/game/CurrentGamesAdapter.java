/*
 * Fills a two-section RecyclerView of quiz games: a pending section of firstSection rows and a
 * finished section of secondSection rows, each under its own header. Headers and game rows share
 * one inflated layout, and each bind toggles lbSectionTitle and mainConteiner so that a recycled
 * view shows only its own part. A game row reads its quiz from one flat list by absolute position.
 * From the quiz's state flags it derives an opponent label and picture, a status message with its
 * colour, and a progress line. Pictures load through Picasso and fall back to a bundled default.
 */
package com.sysatia.game;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.sysatia.doctortrivia.R;
import com.sysatia.latteforandroid.datalatte.Quiz;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.utils.DateUtils;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CurrentGamesAdapter extends SectionedRecyclerViewAdapter<CurrentGamesAdapter.HomeFragmentViewHolder> {

    /**
     * Flat list read by the library's absolute position, so its order must follow the rows. The
     * two section counts together must stay within its size, or get() throws.
     */
    private ArrayList<Quiz> quizs;
    private Context mContext;
    /**
     * Row counts for section 0 (pending) and section 1 (finished). They drive both getItemCount
     * and which header text shows.
     */
    private int firstSection;
    private int secondSection;

    public CurrentGamesAdapter(Context context, ArrayList<Quiz>quizs, int firstSection, int secondSection) {
        this.quizs = quizs;
        this.mContext = context;
        this.firstSection = firstSection;
        this.secondSection = secondSection;
        // Both headers always take a row, as the header binds below and the row mapping in
        // CurrentGamesActivity count them.
        shouldShowHeadersForEmptySections(true);
    }

    @Override
    public int getSectionCount() {
        // Fixed at two sections: 0 is pending and 1 is finished.
        return 2;
    }

    @Override
    public int getItemCount(int section) {
        // Any section other than 1 gets firstSection, which covers section 0.
        return section == 1 ?  secondSection : firstSection ;
    }

    @Override
    public void onBindHeaderViewHolder(final HomeFragmentViewHolder holder, final int section) {
        // Header rows reuse the game layout, so the game block is hidden and the title is shown
        // first. The cases below may then hide the title again.
        holder.lbSectionTitle.setVisibility(View.VISIBLE);
        holder.mainConteiner.setVisibility(View.GONE);
        if (section == 1){ // section Finished
            // When both sections are empty this header hides, leaving only the centred notice from
            // section 0. For example, counts 0 and 0 give one visible line, "No hay retos
            // abiertos".
            if (firstSection == 0 && secondSection == 0){
                holder.lbSectionTitle.setText("");
                holder.lbSectionTitle.setVisibility(View.GONE);
            }else {
                if (secondSection == 0){
                    holder.lbSectionTitle.setText("");
                    holder.lbSectionTitle.setVisibility(View.GONE);
                }else
                    holder.lbSectionTitle.setText("Terminados");
            }
        }else { // section pending
            if (firstSection == 0 && secondSection == 0){
                holder.lbSectionTitle.setText("No hay retos abiertos");
                holder.lbSectionTitle.setGravity(Gravity.CENTER);
                holder.lbSectionTitle.setBackgroundColor(Color.TRANSPARENT);
                holder.mainConteiner.setVisibility(View.GONE);
            }else {
                // Example: counts 0 and 3 hide this header, so only "Terminados" shows, above the
                // three finished rows.
                if (firstSection == 0){
                    holder.lbSectionTitle.setText("");
                    holder.lbSectionTitle.setVisibility(View.GONE);
                }else {
                    holder.lbSectionTitle.setText("Pendientes");
                }
            }
        }

    }

    @Override
    public void onBindViewHolder(HomeFragmentViewHolder holder, int section, int relativePosition, int absolutePosition) {

        // A position of -1 falls back to the first quiz rather than indexing out of range.
        absolutePosition = absolutePosition == -1 ? 0 : absolutePosition;

        Quiz quiz = quizs.get(absolutePosition);

        boolean win = false;
        boolean wait = false;
        String msj = "";
        String type;

        holder.lbCategory.setText(quiz.getCategory().getName());
        // Reset on every bind, since a recycled holder may still show the loss marker from an
        // earlier lost game.
        holder.liveLose.setVisibility(View.GONE);
        int unanswered = quiz.getUnanswered();
        // Every quiz counts as five questions in the progress text below.
        int total = 5;
        holder.lbQuestionsUnanswered.setText(String.valueOf(unanswered)+String.valueOf(total));

        if (quiz.isSolitaire()){
            type = "Solitario";
            setPictureFor(quiz.getUser(), holder.userPic);
        }else {
            int me = quiz.getUser().getIdUser();
            int challenger = quiz.getChallenge().getUserChallenger().getIdUser();
            int challenged = quiz.getChallenge().getUserChallenged().getIdUser();
            if (me == challenged){
                type = "Te retó "+ quiz.getChallenge().getUserChallenger().getUserName();
                setPictureFor(quiz.getChallenge().getUserChallenger(), holder.userPic);
            }else {
                type = "Retaste a "+ quiz.getChallenge().getUserChallenged().getUserName();
                setPictureFor(quiz.getChallenge().getUserChallenged(), holder.userPic);
            }
        }
        boolean rejected = false;
        // Not started: a rejected challenge shows in red, otherwise the row shows waiting.
        // Acceptance then replaces waiting, but never rejection.
        if (quiz.getStarted() == 0) {

            if (!quiz.isSolitaire()){
                if (quiz.isRejected()){
                    msj = "Reto Rechazado";
                    rejected = true;
                    holder.lbMessage.setTextColor(mContext.getResources().getColor(R.color.red));
                }else {
                    msj = "Esperando Respuesta";
                    holder.lbMessage.setTextColor(mContext.getResources().getColor(R.color.true_white));
                }

                if (quiz.isAccepted() && !rejected){
                    msj = "Reto Aceptado";
                    holder.lbMessage.setTextColor(mContext.getResources().getColor(R.color.true_white));
                }
            }else {
                msj = "Debes comenzar tus preguntas";
                holder.lbMessage.setTextColor(mContext.getResources().getColor(R.color.true_white));
            }

        }else {

            // Started but not ended uses the same challenge messages; only the solitaire prompt
            // differs.
            if (quiz.getEnded() == 0){

                if (!quiz.isSolitaire()){
                    if (quiz.isRejected()){
                        msj = "Reto Rechazado";
                        rejected = true;
                        holder.lbMessage.setTextColor(mContext.getResources().getColor(R.color.red));
                    }else {
                        msj = "Esperando Respuesta";
                        holder.lbMessage.setTextColor(mContext.getResources().getColor(R.color.true_white));
                    }

                    if (quiz.isAccepted() && !rejected ){
                        msj = "Reto Aceptado";
                        holder.lbMessage.setTextColor(mContext.getResources().getColor(R.color.true_white));
                    }
                }else {
                    msj = "Debes terminar tus preguntas";
                    holder.lbMessage.setTextColor(mContext.getResources().getColor(R.color.true_white));
                }

            }else {

                if (quiz.isSolitaire()){
                    // Three or more correct wins. Fewer than three loses only when nothing is left
                    // unanswered, so 2 correct with 1 unanswered keeps the empty message.
                    if (quiz.getEnded() == 1 && quiz.getUnanswered() == 0 && quiz.getCorrect() < 3) {
                        msj = "Perdiste el reto";
                    }else  if (quiz.getEnded() == 1 && quiz.getCorrect() >= 3) {
                        msj = "Ganaste el reto";
                        win = true;
                    }
                    holder.liveLose.setVisibility(View.GONE);
                }else {

                    // A winner id of 0 with no tie means the opponent has not finished, so the row
                    // waits in white. Any other winner id that is not mine is a loss and shows the
                    // liveLose marker.
                    if (quiz.getUser().getIdUser() == quiz.getUserIDWinner()) {
                        win = true;
                        msj = "Ganaste el reto";
                        holder.liveLose.setVisibility(View.GONE);
                    }else if (quiz.getUserIDWinner() == 0 && quiz.getTie() == 0){
                        wait = true;
                        msj = "Esperando al contrincante";
                        holder.liveLose.setVisibility(View.GONE);
                    }else {
                        msj = "Perdiste el reto";
                        holder.liveLose.setVisibility(View.VISIBLE);
                    }
                }

                // A tie replaces any result set above and counts as a win for colouring, so it
                // shows in the button colour.
                if (quiz.getTie() == 1) {
                    win = true;
                    msj = "Empate";
                    holder.liveLose.setVisibility(View.GONE);
                }
                if (wait){
                    holder.lbMessage.setTextColor(mContext.getResources().getColor(R.color.true_white));
                }else {
                    holder.lbMessage.setTextColor(win ? mContext.getResources().getColor(R.color.button) : mContext.getResources().getColor(R.color.red));
                }
            }
        }

        // Checked last, so an unended quiz past its time-out shows the expiry message in red over
        // every state set above.
        if (DateUtils.isTimeOut(quiz.getCreated()) && quiz.getEnded() == 0){
            msj = "Caducó el reto (24h)";
            holder.lbMessage.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        String q;
        // Unended quizzes show answers given, singular for exactly one, as in "Llevas 1 contestada
        // de 5". Ended quizzes show correct answers out of five.
        if (quiz.getEnded() == 0) {
            if (quiz.getAnswered() == 0 || quiz.getAnswered() >  1) {
                q = "Llevas " + String.valueOf(quiz.getAnswered()) + " contestadas de " + String.valueOf(total);
            }else{
                q = "Llevas " + String.valueOf(quiz.getAnswered()) + " contestada de " + String.valueOf(total);
            }
        }else {
            if (quiz.getCorrect() == 0 || quiz.getCorrect() > 1) {
                q = "Acertaste " + String.valueOf(quiz.getCorrect()) + " de " + String.valueOf(total);
            }else {
                q = "Acertaste " + String.valueOf(quiz.getCorrect()) + " de " + String.valueOf(total);
            }
        }

        // This replaces the unanswered/total text set near the start of the bind.
        holder.lbQuestionsUnanswered.setText(q);
        holder.lbMessage.setText(msj);
        holder.lbType.setText(type);

        // Undoes the header's layout state, since onCreateViewHolder inflates the same layout for
        // header and item rows.
        holder.lbSectionTitle.setVisibility(View.GONE);
        holder.mainConteiner.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the picture source in order: a non-empty picURL first. Only when picURL is null does a
     * non-empty Facebook id give a Graph API profile picture URL. An empty picURL, or a missing or
     * empty Facebook id, loads the default_user drawable.
     */
    private void setPictureFor(User user, ImageView userPic){
        if (user.getPicURL() != null){
            if (user.getPicURL().length() != 0){
                Picasso.with(mContext)
                        .load(user.getPicURL())
                        .into(userPic);
            }else {
                Picasso.with(mContext)
                        .load(R.drawable.default_user)
                        .into(userPic);
            }
        } else if (user.getFacebookID() != null){
            if (user.getFacebookID().length() > 0){
                Picasso.with(mContext)
                        .load("https://graph.facebook.com/" + user.getFacebookID() + "/picture?type=large")
                        .into(userPic);
            }else {
                Picasso.with(mContext)
                        .load(R.drawable.default_user)
                        .into(userPic);
            }


        }else {
            Picasso.with(mContext)
                    .load(R.drawable.default_user)
                    .into(userPic);
        }
    }

    @Override
    public HomeFragmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every view type; binding decides which half is visible.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_current_games,parent, false);
        return new HomeFragmentViewHolder(view);
    }


    /**
     * Holds the views of items_current_games, looked up once per inflation so that binds avoid
     * repeated findViewById calls.
     */
    public class HomeFragmentViewHolder extends RecyclerView.ViewHolder {

        TextView lbSectionTitle;
        LinearLayout mainConteiner;
        TextView lbType;
        CircularImageView userPic;
        TextView lbCategory;
        TextView lbMessage;
        TextView lbQuestionsUnanswered;
        FrameLayout liveLose;

        public HomeFragmentViewHolder(View itemView) {
            super(itemView);

            lbSectionTitle = (TextView)itemView.findViewById(R.id.lbSectionTitle);
            mainConteiner = (LinearLayout)itemView.findViewById(R.id.mainConteiner);

            lbType = (TextView)itemView.findViewById(R.id.lbType);
            userPic = (CircularImageView) itemView.findViewById(R.id.userPic);
            lbCategory = (TextView)itemView.findViewById(R.id.lbCategory);
            lbMessage = (TextView)itemView.findViewById(R.id.lbMessage);


            lbQuestionsUnanswered = (TextView)itemView.findViewById(R.id.lbQuestionsUnanswered);
            liveLose = (FrameLayout)itemView.findViewById(R.id.liveLose);
        }
    }
}
