package com.caltara.ora.main.dashboard.supportnetwork.messages;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltara.ora.OraApplication;
import com.caltara.ora.R;
import com.caltara.ora.User;
import com.caltara.ora.models.OraMessage;
import com.caltara.ora.models.OraMessageAction;
import com.caltara.ora.models.PodUser;
import com.caltara.ora.utils.DateUtils;

import java.util.List;

/**
 * Adapter position 0 may be a synthetic call cell rather than a message; getMessage and
 * getItemCount shift all message positions by one while that cell exists.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The cell types for this adapter
     */
    private enum CellType {
        /**
         * View types are these ordinals, so reordering the constants is fine but
         * onCreateViewHolder indexes values() by them and must stay in step.
         */
        GROUP_MESSAGE, EMERGENCY_MESSAGE, EMERGENCY_CALL_START, EMERGENCY_CALL_DONE
    }

    /**
     * Index 0 is the newest message; new messages are inserted at the front and the call cells
     * only ever occupy position 0.
     */
    private List<OraMessage> messages;
    private PodUser senior;

    /**
     * Once set, neither flag is ever cleared, so each call cell shows at most once for the life of
     * this adapter.
     */
    private boolean callSeniorFinished;
    private boolean call911Finished;

    private MessageClickListener clickListener;

    public MessageAdapter(List<OraMessage> messages, PodUser senior, MessageClickListener clickListener) {
        this.messages = messages;
        this.senior = senior;
        this.clickListener = clickListener;
    }

    /**
     * Set that the call was made to a senior during emergency and will notify that cell change.
     */
    public void setCallSeniorFinished() {
        callSeniorFinished = true;
        // Position 0 switches from the start cell to the done cell, so the row count stays the
        // same and a change is enough.
        notifyItemChanged(0);
    }

    /**
     * Set that the call to 911 is finished and remove that cell.
     */
    public void setCall911Finished() {
        call911Finished = true;
        // This removes the extra row at position 0; with both call cells now off, the count drops
        // by one, matching the removal.
        notifyItemRemoved(0);
    }

    /**
     * @return Indicates if the senior is in emergency, no call has been made yet and the latest message started the emergency.
     */
    private boolean hasEmergencyCallStartCell() {
        // The start cell appears only while the newest message is the one that started the
        // emergency; a newer message hides it.
        return !messages.isEmpty() && senior.isInEmergency() && !callSeniorFinished && !call911Finished
                && OraMessageAction.EMERGENCY_STARTED == messages.get(0).getAction();
    }

    /**
     * @return Indicates if the senior is in emergency, the senior was already called and the 911 cell wasn't finished yet.
     */
    private boolean hasEmergencyCallDoneCell() {
        // Unlike the start cell, this does not depend on the newest message's action, so it stays
        // visible as messages arrive.
        return !messages.isEmpty() && senior.isInEmergency() && callSeniorFinished && !call911Finished;
    }

    /**
     * Append new messages to the top of the list and notify data change.
     */
    public void addNewMessages(List<OraMessage> moreMessages) {
        // Callers must pass the batch newest first, because it is prepended as is in front of the
        // current newest message.
        messages.addAll(0, moreMessages);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The call cells are checked before any message lookup, since position 0 has no message
        // while one is shown.
        if (hasEmergencyCallStartCell() && position == 0) {
            return CellType.EMERGENCY_CALL_START.ordinal();
        } else if (hasEmergencyCallDoneCell() && position == 0) {
            return CellType.EMERGENCY_CALL_DONE.ordinal();
        }

        // Only SENDING_MESSAGE gets a person bubble; every other action, including unknown ones,
        // is shown as an emergency message.
        if (getMessage(position).getAction() == OraMessageAction.SENDING_MESSAGE) {
            return CellType.GROUP_MESSAGE.ordinal();
        }
        return CellType.EMERGENCY_MESSAGE.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (CellType.values()[viewType]) {
            case EMERGENCY_CALL_START:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_emergency_message_start, parent, false);
                return new EmergencyCallViewHolder(view);

            case EMERGENCY_CALL_DONE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_emergency_message_done, parent, false);
                return new EmergencyCallDoneViewHolder(view);

            case EMERGENCY_MESSAGE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_emergency_message, parent, false);
                return new EmergencyMessageViewHolder(view);

            case GROUP_MESSAGE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_person_message, parent, false);
                return new GroupMessageViewHolder(view);

            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed here rather than read from the holder, so it must give the same
        // answer as when the holder was created.
        CellType cellType = CellType.values()[getItemViewType(position)];
        switch (cellType) {
            case EMERGENCY_CALL_START:
                ((EmergencyCallViewHolder) holder).bind();
                break;

            case EMERGENCY_CALL_DONE:
                ((EmergencyCallDoneViewHolder) holder).bind();
                break;

            case EMERGENCY_MESSAGE:
                ((EmergencyMessageViewHolder) holder).bind(getMessage(position));
                break;

            case GROUP_MESSAGE:
                ((GroupMessageViewHolder) holder).bind(getMessage(position));
                break;

            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Gets the message at the given adapter position, skipping the emergency call cell if shown.
     */
    public OraMessage getMessage(int position) {
        // Both checks must match getItemCount, or positions would point one message off.
        if (hasEmergencyCallStartCell() || hasEmergencyCallDoneCell()) {
            return messages.get(position - 1);
        }
        return messages.get(position);
    }

    @Override
    public int getItemCount() {
        return hasEmergencyCallStartCell() || hasEmergencyCallDoneCell() ? messages.size() + 1 : messages.size();
    }

    /**
     * View holder for a person's message.
     */
    private class GroupMessageViewHolder extends RecyclerView.ViewHolder {
        private final View vContainer;
        private final TextView tvName;
        private final TextView tvMessage;
        private final TextView tvTime;

        public GroupMessageViewHolder(View itemView) {
            super(itemView);

            vContainer = itemView.findViewById(R.id.cpm_v_container);
            tvName = (TextView) itemView.findViewById(R.id.cpm_tv_name);
            tvMessage = (TextView) itemView.findViewById(R.id.cpm_tv_message);
            tvTime = (TextView) itemView.findViewById(R.id.cpm_tv_time);
        }

        /**
         * Binds a message to this view.
         */
        public void bind(OraMessage message) {
            tvName.setText(message.getActor().getName());
            tvMessage.setText(message.getMessage());
            tvTime.setText(DateUtils.getMessageFormattedDate(message.getTimestamp()));

            // Get message padding
            int messagePadding = OraApplication.getInstance()
                    .getResources().getDimensionPixelSize(R.dimen.message_padding);
            // Example: a padding of 40px gives a subtraction of 10 and a messageSpace of 70, so
            // one side gets 70 and the other 10.
            int subtraction = messagePadding / 4;
            int messageSpace = messagePadding + (messagePadding - subtraction);

            // Set up params
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Align to right if the message is from the logged user.
            if (User.getUser().getId().equals(message.getActor().getId())) {
                params.setMargins(messageSpace, 0, subtraction, 0);
            } else {
                params.setMargins(subtraction, 0, messageSpace, 0);
            }

            // New params are set on every bind, so a recycled view never keeps the alignment of a
            // previous message.
            vContainer.setLayoutParams(params);
        }
    }

    /**
     * View holder for an ORA emergency message.
     */
    private class EmergencyMessageViewHolder extends RecyclerView.ViewHolder {
        private final View vContent;
        private final TextView tvMessage;
        private final TextView tvTime;

        public EmergencyMessageViewHolder(View itemView) {
            super(itemView);

            vContent = itemView.findViewById(R.id.cem_v_content);
            tvMessage = (TextView) itemView.findViewById(R.id.cem_tv_message);
            tvTime = (TextView) itemView.findViewById(R.id.cem_tv_time);
        }

        /**
         * Bind emergency message to this view
         */
        public void bind(OraMessage message) {
            tvMessage.setText(message.getMessage());
            tvTime.setText(DateUtils.getMessageFormattedDate(message.getTimestamp()));

            switch (message.getAction()) {
                case EMERGENCY_STARTED:
                    vContent.setBackgroundResource(R.drawable.bg_message_red);
                    break;

                default:
                    vContent.setBackgroundResource(R.drawable.bg_message_blue);
                    break;
            }
        }
    }

    /**
     * View holder for calling the senior during emergency.
     */
    private class EmergencyCallViewHolder extends RecyclerView.ViewHolder {
        private final Button bCall;

        public EmergencyCallViewHolder(View itemView) {
            super(itemView);
            bCall = (Button) itemView.findViewById(R.id.cems_b_call);
        }

        /**
         * Bind button for call.
         */
        public void bind() {
            bCall.setText(OraApplication.getInstance().getString(R.string.message_call, senior.getName()));
            // The listener is set again on each bind, replacing any earlier one on the recycled
            // button.
            bCall.setOnClickListener(view -> getOuterAdapter().clickListener.onCallSeniorClick());
        }
    }

    /**
     * View holder shown after the senior was called, offering to call 911 or dismiss.
     */
    private class EmergencyCallDoneViewHolder extends RecyclerView.ViewHolder {
        private final Button bCall;
        private final Button bDismiss;

        public EmergencyCallDoneViewHolder(View itemView) {
            super(itemView);
            bCall = (Button) itemView.findViewById(R.id.cemd_b_call);
            bDismiss = (Button) itemView.findViewById(R.id.cemd_b_dismiss);
        }

        /**
         * Bind listeners to buttons.
         */
        public void bind() {
            bCall.setOnClickListener(view -> getOuterAdapter().clickListener.onCall911Click());
            // Dismiss reuses the 911-finished path, which hides the done cell for good without
            // placing a call.
            bDismiss.setOnClickListener(view -> getOuterAdapter().setCall911Finished());
        }
    }

    /**
     * Get the parent adapter.
     */
    private MessageAdapter getOuterAdapter() {
        return MessageAdapter.this;
    }

    /**
     * Listener for buttons on emergency.
     */
    public interface MessageClickListener {
        /**
         * Callback for the button to call senior.
         */
        void onCallSeniorClick();

        /**
         * Callback for the button to call 911.
         */
        void onCall911Click();
    }
}
