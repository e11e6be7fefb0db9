/*
 * Runs one chat conversation screen. The static navigate and getIntent helpers pack a UserChatRef
 * into the launch extras as Gson JSON, and onCreate reads it back. onCreate then gives ChatModel
 * the room as a ready UserChat, as a room id, or as the whole ref. The model's LiveData feeds
 * onUserChat and onBounty, which fill in the room, title, bounty preview and canned suggestions
 * and start the message list. When no room exists yet, the first send creates it through the chat
 * service and then sends. The input field, send button, canned replies and message context menu
 * all end in sendMessage or in small actions on the long-pressed message.
 */
package co.fenlafen.android.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.ChatMessage;
import co.fenlafen.android.model.ChatRoom;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserChat;
import co.fenlafen.android.profile.BaseProfileActivity;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.CannedResponsesAdapter;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.ui.TextPreview;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CannedSuggestions;
import co.fenlafen.android.util.ChatUtils;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ItemOffsetDecoration;
import co.fenlafen.android.util.NotificationUtils;
import co.fenlafen.android.util.UserUtil;
import co.fenlafen.android.util.ViewUtils;
import co.fenlafen.android.viewmodel.ChatModel;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;

import java.sql.Date;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * Needs a logged-in user: onCreate finishes at once otherwise, before anything past the parent
 * view and title is set up.
 */
public class ChatActivity
    extends BaseActivity
{
    private TextPreview bountyPreview;
    private TextView chatHelperTv;
    /**
     * Adapter position of the message last long-pressed, written by the event-bus handler on and
     * read in onContextItemSelected, so the event must arrive before the menu choice.
     */
    private int longPressItemPosition;

    private Bounty mBounty;
    private CannedSuggestions mCannedSuggestions;
    private ChatMessageRecyclerAdapter mChatMessageRecyclerAdapter;
    private RecyclerView mChatMessageRecyclerView;
    /**
     * Text to send once the room is known; it is read only on the first creation and cleared by
     * onUserChat after it is sent.
     */
    private String mInitialMessage;
    private EditText mMyText;
    private View mParentView;
    /**
     * Stays null until a room is known; sendMessage treats null as the signal to create the room
     * before sending.
     */
    private String mRoomId;
    private AppCompatImageView mSendBtn;
    private UserChat mUserChat;
    /**
     * Launch description decoded in onCreate; createUserChat and setFooter read its fields later.
     */
    private UserChatRef mUserChatRef;

    protected ChatModel viewModel;

    /**
     * Shared scroll offset counter handed to ViewUtils.fixRecyclerViewScrollIssues in onCreate.
     */
    private final AtomicInteger verticalScrollOffset = new AtomicInteger( 0 );

    /**
     * Keeps the send button enabled only while the field holds non-whitespace text: "  " disables
     * it and " hi" enables it.
     */
    private final TextWatcher contentWatcher = new TextWatcher()
    {

        @Override
        public void afterTextChanged( Editable editable )
        {
            mSendBtn
                .setEnabled( editable.toString()
                                     .trim()
                                     .length() > 0 );
        }


        @Override
        public void beforeTextChanged( CharSequence charSequence, int start, int count, int after )
        {
        }


        @Override
        public void onTextChanged( CharSequence charSequence, int start, int before, int count )
        {
        }
    };


    /**
     * Creates the missing room, then runs the callback after onUserChat has stored it. A bounty
     * and a survey choice together select a survey room; otherwise a collocutor selects a private
     * room with the optional bounty id. With neither, no request is made and the callback is never
     * called. On failure, a survey room shows a warning naming the cause and a private room shows
     * a generic error.
     */
    private void createUserChat( Runnable runnable )
    {
        if ( mUserChatRef.bounty != null && mUserChatRef.choice != null )
        {
            this.showProgressDialog();
            Services.get()
                    .getChatService()
                    .getOrCreateSurveyChatRoom( mUserChatRef.bounty, mUserChatRef.choice, result ->
                    {
                        this.hideProgressDialog();
                        if ( result != null && result.hasData() )
                        {
                            // onUserChat runs before the callback so mRoomId and mUserChat are set
                            // for the send; if the room fails validation there, mUserChat stays
                            // unset and the callback's send stops at its null check.
                            this.onUserChat( (UserChat) result.getData() );
                            runnable.run();
                        }
                        else
                            Salute.warn( this,
                                         getString( R.string.chat_with_nobody,
                                                    result == null || !result.isError() ? "no chat room" : "error: " + result.getErrorMessage() ),
                                         Toast.LENGTH_LONG ).show();
                    } );
        }
        else if ( mUserChatRef.user != null )
        {
            this.showProgressDialog();
            Services.get()
                    .getChatService()
                    .getOrCreatePrivateChatRoom( mUserChatRef.myself, mUserChatRef.user, mUserChatRef.bountyId, result ->
                    {
                        this.hideProgressDialog();
                        if ( result != null && result.hasData() )
                        {
                            this.onUserChat( (UserChat) result.getData() );
                            runnable.run();
                        }
                        else
                            Salute.error( this,
                                          R.string.cant_create_chat,
                                          Toast.LENGTH_LONG ).show();
                    } );
        }
    }


    /**
     * Reports a load failure through AppUtil when Firebase supplied an error, or a plain no-room
     * warning otherwise, and in both cases leaves through smartFinish.
     */
    private void failedToFindRoom( @Nullable DatabaseError exception )
    {
        if ( exception != null )
            AppUtil.onFirebaseDataError( getString( R.string.chat_cannot_load, mRoomId ), exception );
        else
            Salute.warn( this, getString( R.string.chat_no_room, mRoomId ), Toast.LENGTH_LONG ).show();

        smartFinish();
    }


    /**
     * The Gson round trip means the screen works on fresh copies of any UserChat, User or Bounty
     * inside the ref, not the caller's objects. The navigate helpers always pass null as the
     * initial message, so only direct callers of getIntent can queue one.
     */
    @SuppressWarnings( "SameParameterValue" )
    public static Intent getIntent( @NonNull Context context, @NonNull UserChatRef userChatRef, @Nullable String initialMsg )
    {
        Intent intent = new Intent( context, ChatActivity.class );
        final Bundle bundle = new Bundle();
        BundleUtil.putExtraString( bundle, new Gson().toJson( userChatRef ) );
        BundleUtil.putExtraString( bundle, 1, initialMsg );
        intent.putExtras( bundle );
        return intent;
    }


    /**
     * Opens a room by id only; onCreate then has the view model load the room from that id.
     */
    public static Intent getIntent( final @NonNull Context context, final @NonNull String roomId, @SuppressWarnings( "SameParameterValue" ) @Nullable String initialMsg )
    {
        final UserChatRef userChatRef = new UserChatRef();
        userChatRef.setRoomId( roomId );
        return getIntent( context, userChatRef, initialMsg );
    }


    /**
     * Below API 21 the send icon is swapped for a white variant and tinted per state.
     * ColorStateList uses the first matching row, and a negative attribute means that state must
     * be absent. So pressed-but-unfocused gets shade2, disabled gets the grey, and idle unfocused
     * gets the plain blue; reordering the rows changes which color wins.
     */
    private void handlePreLollipop()
    {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
        {
            Timber.d( "handlePreLollipop adjusting chat send button" );
            mSendBtn.setImageDrawable( ResourcesCompat.getDrawable( getResources(),
                                                                    R.drawable.ic_send_white_24dp,
                                                                    getTheme() ) );
            final Drawable drawable = DrawableCompat.wrap( mSendBtn.getDrawable() );
            DrawableCompat.setTintList( drawable,
                                        new ColorStateList( new int[][] {
                                                new int[] { -android.R.attr.state_focused, android.R.attr.state_pressed },
                                                new int[] { -android.R.attr.state_enabled },
                                                new int[] { -android.R.attr.state_focused, -android.R.attr.state_pressed }
                                        }, new int[] {
                                                getResources().getColor( R.color.edge_blue_shade2 ),
                                                getResources().getColor( R.color.edge_dark_grey_20op ),
                                                getResources().getColor( R.color.edge_blue )
                                        } ) );
            mSendBtn.setImageDrawable( drawable );
        }
    }


    /**
     * Shared end of the navigate helpers. It refuses a chat whose collocutor is the current user
     * with an info toast; otherwise it starts the activity with a scene-transition bundle built
     * from the parent view.
     */
    private static void navigate( final @NonNull Activity activity, final View parent,
                                  final @NonNull UserChatRef userChatRef )
    {
        // check if chatting with self
        final User myself = Services.get()
                                    .getUserService()
                                    .getMyUser();
        if ( userChatRef.user != null && userChatRef.user.isMe( myself ) )
            Salute.info( activity, R.string.chat_with_self, Toast.LENGTH_LONG )
                  .show();
        else
        {
            final Bundle sceneTransBundle = BundleUtil.createActivityOptionsBundle( activity, parent );
            ContextCompat.startActivity( activity, getIntent( activity, userChatRef, null ), sceneTransBundle );
        }
    }


    /**
     * Private chat with a bounty's author, carrying the bounty object and its id. The message is
     * not sent; setFooter only pre-fills it in the input field.
     */
    public static void navigateToBountyPrivateChat( @NonNull BaseActivity baseActivity, View parent, @NonNull User author,
                                                    @NonNull Bounty bounty,
                                                    @Nullable String messageToSend )
    {
        final UserChatRef userChatRef = new UserChatRef();
        userChatRef.setMyself( bounty.getMyself() );
        userChatRef.setUser( author );
        userChatRef.setBounty( bounty );
        userChatRef.setBountyId( bounty.getId() );
        userChatRef.setRoomType( ChatRoom.RoomType.PRIVATE.toString() );
        userChatRef.setSuggestedMsgToSend( messageToSend );
        navigate( baseActivity, parent, userChatRef );
    }


    /**
     * Same as the other overload but with only a bounty id and an explicit current user; the
     * forward menu action uses it with the origin bounty's author and id.
     */
    public static void navigateToBountyPrivateChat( @NonNull BaseActivity baseActivity, View parent, @Nullable User myself, @NonNull User author,
                                                    @NonNull String bountyId,
                                                    @Nullable String messageToSend )
    {
        final UserChatRef userChatRef = new UserChatRef();
        userChatRef.setMyself( myself );
        userChatRef.setUser( author );
        userChatRef.setBountyId( bountyId );
        userChatRef.setRoomType( ChatRoom.RoomType.PRIVATE.toString() );
        userChatRef.setSuggestedMsgToSend( messageToSend );
        navigate( baseActivity, parent, userChatRef );
    }


    /**
     * Private chat with no bounty; myself is left null, so createUserChat passes null for it.
     */
    public static void navigateToPrivateChat( @NonNull BaseActivity baseActivity, @Nullable View parent, @NonNull User collocutor,
                                              @Nullable String messageToSend )
    {
        final UserChatRef userChatRef = new UserChatRef();
        userChatRef.setUser( collocutor );
        userChatRef.setRoomType( ChatRoom.RoomType.PRIVATE.toString() );
        userChatRef.setSuggestedMsgToSend( messageToSend );
        navigate( baseActivity, parent, userChatRef );
    }


    /**
     * Survey room for one answer choice; it sets both the bounty and the choice, which
     * createUserChat needs in order to pick the survey branch.
     */
    public static void navigateToSurveyChat( @NonNull Activity activity, final View parent,
                                             @NonNull Bounty bounty, @NonNull String choice )
    {
        final UserChatRef userChatRef = new UserChatRef();
        userChatRef.setBounty( bounty );
        userChatRef.setBountyId( bounty.getId() );
        userChatRef.setChoice( choice );
        userChatRef.setRoomType( ChatRoom.RoomType.SURVEY_CHOICE.toString() );
        navigate( activity, parent, userChatRef );
    }


    /**
     * Opens an existing conversation; the UserChat rides inside the ref so onCreate can push it
     * straight into the view model, and the other fields mirror its room type, id, users and
     * bounty id.
     */
    public static void navigateToUserChat( @NonNull Activity activity, final View parent,
                                           @NonNull UserChat userChat, @Nullable String messageToSend )
    {
        final UserChatRef userChatRef = new UserChatRef();
        userChatRef.setUserChat( userChat );
        userChatRef.setRoomType( userChat.getRoomType() );
        userChatRef.setRoomId( userChat.getRoomId() );
        userChatRef.setMyself( userChat.getMyself() );
        userChatRef.setUser( userChat.getCollocutor() );
        userChatRef.setBountyId( userChat.getBountyId() );
        userChatRef.setSuggestedMsgToSend( messageToSend );
        navigate( activity, parent, userChatRef );
    }


    /**
     * Looks up the message author by id, falling back to the embedded author object.
     */
    private void observeAuthor( ChatMessage chatMsg, final @NonNull Observer<User> userObserver )
    {
        observeUser( chatMsg.getAuthorId(), chatMsg.getAuthor(), userObserver );
    }


    /**
     * Resolves a user once: the explicit id wins, and author.getId() fills in when the id is
     * empty. With no id from either, the observer is never called, so the menu action that asked
     * does nothing.
     */
    private void observeUser( String authorId, User author,
                              final @NonNull Observer<User> userObserver )
    {
        if ( StringUtils.isEmpty( authorId ) && author != null )
            authorId = author.getId();

        if ( StringUtils.isEmpty( authorId ) )
            return;

        // The observer is bound to this activity's lifecycle and answers the first value only, so
        // later emissions of the user do not repeat the menu action.
        final LiveData<User> liveUser = UserUtil.getUserModelById( this, authorId, author ).userLiveData;
        liveUser.observe( this, new Observer<User>()
        {
            @Override
            public void onChanged( User user )
            {
                liveUser.removeObserver( this );
                userObserver.onChanged( user );
            }
        } );
    }


    /**
     * Applies the bounty from the view model, or hides the preview when it is null. Tapping the
     * preview opens the bounty details in the chat display context. deleteSnippet needs both the
     * bounty and the room, and onBounty and onUserChat each call it when the other is already
     * present, so it runs whichever of the two arrives second.
     */
    private void onBounty( @Nullable Bounty bounty )
    {
        mBounty = bounty;
        if ( mChatMessageRecyclerAdapter != null )
            mChatMessageRecyclerAdapter.setBounty( mBounty );
        if ( mBounty == null )
            bountyPreview.setVisibility( View.GONE );
        else
        {
            // Orders get a label built from the short id and the creation date in the default
            // locale's date style; every other type shows its description text.
            final String bountyText = mBounty.getTypeAsEnum() == Bounty.BountyType.ORDER ?
                    getString( R.string.format_frm_per_frm,
                               getString( R.string.lbl_order_frm, mBounty.getShortId() ),
                               java.text.DateFormat.getDateInstance()
                                                   .format( new Date( mBounty.getCreatedAt() ) ) )
                    : bounty.getDescriptionText();
            bountyPreview.setup( bountyText, ( v ) -> BountyDetailsActivity.startActivity( this, bounty,
                                                                                           DisplayContext.builder()
                                                                                                         .location( DisplayLocation.CHAT )
                                                                                                         .build() ) );
            if ( mUserChat != null )
                Services.get()
                        .getBountyService()
                        .deleteSnippet( mBounty, "chats", mUserChat.getRoomId() );
            mCannedSuggestions.setBountyType( mBounty.getTypeAsEnum() );
        }
    }


    /**
     * Handles each room value from the view model. Null ends the screen through failedToFindRoom,
     * and an invalid room ends it through finish after validateUserChat's toast. Otherwise it
     * stores the room, marks it read, sets the title and helper text, loads the bounty and builds
     * the message list.
     */
    private void onUserChat( UserChat userChat )
    {
        if ( userChat == null )
        {
            failedToFindRoom( null );
            return;
        }
        if ( !validateUserChat( userChat ) )
        {
            finish();
            return;
        }

        mUserChat = userChat;
        mRoomId = userChat.getRoomId();
        if ( mBounty != null )
            Services.get()
                    .getBountyService()
                    .deleteSnippet( mBounty, "chats", mUserChat.getRoomId() );
        mCannedSuggestions.setChatType( mUserChat.getRoomTypeAsEnum() );

        Services.get().getChatService().markUserChatAsRead( mUserChat );

        final String roomName = ChatUtils.getRoomName( this, mUserChat );
        setScreenTitle( roomName );
        chatHelperTv.setText( getString( R.string.chat_helper_message, roomName ) );

        // The room's own bounty id is used here, with the bounty object from the launch ref passed
        // along.
        viewModel.setBounty( mUserChat.getBountyId(), mUserChatRef.bounty );

        populateChatMessages();
        // The pending message is cleared after sending so a later room emission does not send it
        // again.
        if ( StringUtils.isNotBlank( mInitialMessage ) )
        {
            sendMessage( mInitialMessage );
            mInitialMessage = null;
        }
    }


    /**
     * Builds a new adapter over the room's Firebase messages ref and attaches it to the list. Each
     * populated message feeds the canned suggestions, split into the local user's messages and
     * remote users' messages with their author id. Each completion shows the helper text only
     * while the list is empty.
     */
    private void populateChatMessages()
    {
        final DatabaseReference messagesRef = Services.get()
                                                      .getChatService()
                                                      .getChatMessagesRef( mUserChat.getRoomId() );
        mChatMessageRecyclerAdapter = new ChatMessageRecyclerAdapter( this, messagesRef, mUserChat, mBounty,
                                                                      new ChatMessageRecyclerAdapter.DefaultChatMessageActionListener( this ) );
        mChatMessageRecyclerAdapter.setChatMessagePopulateListener(
                ( chatMessage, isMine ) ->
                {
                    if ( isMine )
                        mCannedSuggestions.addMessageForLocalUser( chatMessage.getMsg(), chatMessage.getSentAt() );
                    else
                        mCannedSuggestions.addMessageForRemoteUser( chatMessage.getMsg(), chatMessage.getSentAt(), chatMessage.getAuthorId() );
                } );

        mChatMessageRecyclerAdapter.setCompletionListener( this, error -> chatHelperTv.setVisibility( mChatMessageRecyclerAdapter.isEmpty() ? View.VISIBLE : View.GONE ) );

        final LinearLayoutManager chatMessageLayoutManager = new LinearLayoutManager( this );

        mChatMessageRecyclerView.setLayoutManager( chatMessageLayoutManager );
        mChatMessageRecyclerView.setAdapter( mChatMessageRecyclerAdapter );

        mChatMessageRecyclerAdapter.registerAdapterDataObserver( new RecyclerView.AdapterDataObserver()
        {

            @Override
            public void onItemRangeInserted( int positionStart, int itemCount )
            {
                super.onItemRangeInserted( positionStart, itemCount );

                int recyclerViewItemCount = mChatMessageRecyclerAdapter.getItemCount();
                // Example: with 10 items, an insert at position 9 scrolls to it. An insert at
                // position 3, such as older history, leaves the view alone unless no item is fully
                // visible yet (-1).
                int lastVisiblePosition = chatMessageLayoutManager.findLastCompletelyVisibleItemPosition();

                // If the recycler view is initially being loaded or the items were inserted at the end of the list,
                // scroll to the newly added message.
                if ( lastVisiblePosition == -1 || positionStart >= recyclerViewItemCount - 1 )
                    mChatMessageRecyclerView.scrollToPosition( positionStart );
            }
        } );
    }


    /**
     * Sets up the input area: any editor action, including Enter, clicks send and is consumed. The
     * content watcher is already attached, so pre-filling a suggested message enables send. When
     * nothing is pre-filled no text change fires, so the button is disabled explicitly.
     */
    private void
    setFooter()
    {
        mMyText.setImeActionLabel( getString( R.string.send ), KeyEvent.KEYCODE_ENTER );
        mMyText.setOnEditorActionListener( ( v, actionId, keyEvent ) ->
                                           {
                                               mSendBtn.callOnClick();
                                               return true;
                                           } );

        // there might be a suggested message to send
        final String suggestedMsgToSend = mUserChatRef.suggestedMsgToSend;
        if ( !TextUtils.isEmpty( suggestedMsgToSend ) )
        {
            mMyText.setText( suggestedMsgToSend );
        }

        if ( mMyText.length() == 0 )
            mSendBtn.setEnabled( false );

    }


    /**
     * Checks that the room has someone to talk to: a private room needs a collocutor other than
     * the current user, group and support rooms need a group, and survey rooms need a bounty id
     * and a choice. Any other room type passes. On failure the matching toast is shown and false
     * is returned.
     */
    private boolean validateUserChat( @NonNull UserChat userChat )
    {
        Toast toast = null;
        switch ( userChat.getRoomTypeAsEnum() )
        {
            case PRIVATE:
                if ( userChat.getEffectiveRealCollocutor() == null )
                    toast = Salute.warn( this, getString( R.string.chat_with_nobody, "no person" ), Toast.LENGTH_LONG );
                else
                {
                    // check if chatting with self
                    final User myself = Services.get()
                                                .getUserService()
                                                .getMyUser();
                    if ( userChat.getEffectiveRealCollocutor()
                                 .isMe( myself ) )
                        toast = Salute.info( this, R.string.chat_with_self, Toast.LENGTH_LONG );
                    else
                        return true;
                }
                break;

            case GROUP:
            case SUPPORT:
                if ( userChat.getGroup() == null )
                    toast = Salute.warn( this, getString( R.string.chat_with_nobody, "no group" ), Toast.LENGTH_LONG );
                else
                    return true;
                break;


            case SURVEY_CHOICE:
                if ( userChat.getBountyId() == null || userChat.getChoice() == null )
                    toast = Salute.warn( this, getString( R.string.chat_with_nobody, "no survery choice" ), Toast.LENGTH_LONG );
                else
                    return true;
                break;

            default:
                return true;
        }

        if ( toast != null )
            toast.show();

        return false;
    }


    /**
     * Sends to the known room without creating it. Canned suggestions reset first, even when the
     * send is then refused for a missing room or room id. Text starting with "/", such as "/help",
     * goes out as a command whose result is only logged; anything else is sent as a message and
     * the call's return value is logged.
     */
    public void justSendMessage( final String textToSend )
    {
        mCannedSuggestions.resetSuggestions();

        Timber.d( "Sending message: %s", textToSend );

        if ( mUserChat == null )
        {
            Salute.warn( this, "Cannot send message, chat not initialized", Toast.LENGTH_LONG )
                  .show();
            return;
        }

        if ( mUserChat.getRoomId() == null )
        {
            Salute.warn( this, "Cannot send message, missing the room id", Toast.LENGTH_LONG )
                  .show();
            return;
        }

        if ( textToSend.startsWith( "/" ) )
            Services.get()
                    .getChatService()
                    .sendChatCommand( mUserChat, textToSend, result -> Timber.i( "Chat cmd result: %s", result.getData() ) );
        else
        {
            Timber.i( "Send msg: %s", Services.get()
                                              .getChatService()
                                              .sendChatMessage( mUserChat, textToSend ) );
            }

        // scroll to the last message - a bit deferred
        mChatMessageRecyclerView.postDelayed( () -> mChatMessageRecyclerView.scrollToPosition( mChatMessageRecyclerAdapter.getItemCount() - 1 ), DateUtils.SECOND_IN_MILLIS / 2 );
    }


    /**
     * Event-bus handler that records the long-pressed position for onContextItemSelected.
     */
    @SuppressWarnings( "unused" )
    @Subscribe
    public void on( ChatMessageContextMenuPressed chatMessageEvent )
    {
        longPressItemPosition = chatMessageEvent.getPosition();
    }


    /**
     * Item ids compared against the chosen menu item; any other id goes to the superclass.
     */
    private static final int ITEM_COPY_TEXT = 1;
    private static final int ITEM_FORWARD_MESSAGE = 2;
    private static final int ITEM_SHOW_DETAILS = 3;
    private static final int ITEM_SHOW_AUTHOR_PROFILE = 4;


    /**
     * Acts on the long-pressed message. Copy puts the text on the clipboard, also as the clip
     * label, and shows the snackbar even when no clipboard service is returned. Forward opens a
     * private chat with the origin bounty's author, with the text pre-filled, when the bounty has
     * an origin. Details and profile first resolve the author through observeAuthor.
     */
    @Override
    public boolean onContextItemSelected( @NonNull MenuItem item )
    {
        final ChatMessage chatMessage = mChatMessageRecyclerAdapter.getItem( longPressItemPosition );
        Timber.i( "Item: %s\nMsg: %s\nPos: %d", item, chatMessage, longPressItemPosition );
        switch ( item.getItemId() )
        {
            case ITEM_COPY_TEXT:
                final ClipboardManager clipboard = (ClipboardManager) getSystemService( Context.CLIPBOARD_SERVICE );
                if ( clipboard != null )
                {
                    final ClipData clip = ClipData.newPlainText( chatMessage.getMsg(), chatMessage.getMsg() );
                    clipboard.setPrimaryClip( clip );
                }
                Snackbar.make( mParentView, R.string.msg_copied_to_clipboard, Snackbar.LENGTH_LONG )
                        .show();
                return true;

            case ITEM_FORWARD_MESSAGE:
                if ( mBounty != null && mBounty.getOriginBounty() != null )
                {
                    final Bounty.OriginBounty originBounty = mBounty.getOriginBounty();
                    navigateToBountyPrivateChat( this, mParentView, mUserChat.getMyself(), originBounty.getAuthor(), originBounty.getId(),
                                                 chatMessage.getMsg() );
                }
                else
                    Snackbar.make( mParentView, R.string.chat_no_bounty_to_fwd, Snackbar.LENGTH_LONG )
                            .show();
                return true;

            case ITEM_SHOW_DETAILS:
                observeAuthor( chatMessage, user ->
                {
                    final AlertDialog dialog = new AlertDialog.Builder( this ).create();
                    dialog.setTitle( getString( R.string.chat_msg_details ) );
                    // The sent time is shown in the device's long date format, or as the n/a
                    // string when DateUtil rejects it.
                    dialog.setMessage( getString( R.string.chat_msg_details_body,
                                                  User.ensureUser( user ).getName(),
                                                  DateUtil.isValid( chatMessage.getSentAt() ) ?
                                                          DateFormat.getLongDateFormat( this ).format( chatMessage.getSentAt() )
                                                          : getString( R.string.n_a ) ) );
                    dialog.show();
                } );
                return true;

            case ITEM_SHOW_AUTHOR_PROFILE:
                observeAuthor( chatMessage, user ->
                {
                    if ( user != null )
                        BaseProfileActivity.navigate( this, mParentView, user );
                    else
                        Snackbar.make( mParentView, R.string.unknown_msg_author, Snackbar.LENGTH_LONG )
                                .show();
                } );
                return true;

            default:
                return super.onContextItemSelected( item );
        }
    }


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_chat );

        mParentView = findViewById( android.R.id.content );
        ViewCompat.setTransitionName( mParentView, "parent_content" );
        initActionBar( true, true );
        setScreenTitle( R.string.title_activity_chat );

        // Without a login the screen closes before any view, model or extra is read.
        if ( !OpManager.isLoggedIn() )
        {
            finish();
            return;
        }

        mChatMessageRecyclerView = findViewById( R.id.recycler_view );

        mMyText = findViewById( R.id.text_content );
        mSendBtn = findViewById( R.id.btn_send );

        handlePreLollipop();

        chatHelperTv = findViewById( R.id.chat_helper_msg );

        mMyText.addTextChangedListener( contentWatcher );

        mSendBtn.setOnClickListener( view ->
                                     {
                                         final String message = mMyText.getText()
                                                                       .toString();
                                         if ( StringUtils.isNotBlank( message ) )
                                         {
                                             // Clearing the field before sending also disables the
                                             // button again through the watcher.
                                             mMyText.setText( "" );
                                             sendMessage( message );
                                         }
                                     } );

        bountyPreview = findViewById( R.id.chat_bounty_preview );

        // LiveData delivers to these observers only once the activity is started, so onBounty and
        // onUserChat run after this method has built mCannedSuggestions and the other views they
        // use.
        viewModel = new ViewModelProvider( this ).get( ChatModel.class );
        viewModel.bountyLiveData
                 .observe( this, bounty -> onBounty( bounty ) );
        viewModel.userChatLiveData
                 .observe( this, userChat -> onUserChat( userChat ) );

        // The ref and the initial message come from the extras written by getIntent. The ref is
        // read back from Gson JSON at the default slot, and the message from slot 1. Both slots
        // must stay in step with getIntent. A recreated screen keeps the extras, but its initial
        // message was already sent, so it is read only on the first creation.
        mUserChatRef = new Gson().fromJson( BundleUtil.getExtraString( getIntent().getExtras() ), UserChatRef.class );
        mInitialMessage = savedInstanceState == null ? BundleUtil.getExtraString( getIntent().getExtras(), 1 ) : null;
        // The ref gives a provisional title, which onUserChat replaces with the room name.
        setScreenTitle( mUserChatRef.getRoomName( this ) );
        // The room source is chosen in order: a UserChat carried in the ref is pushed straight
        // into the model; else a room id is loaded by id; else the whole ref goes to the model. In
        // the last case mRoomId stays null, so the first send creates the room.
        final UserChat peekedUserChat = mUserChatRef.userChat;
        if ( peekedUserChat != null )
        {
            mRoomId = peekedUserChat.getRoomId();
            viewModel.userChatLiveData
                     .setValue( peekedUserChat );
        }
        else if ( mUserChatRef.roomId != null )
        {
            mRoomId = mUserChatRef.roomId;
            viewModel.setRoomId( mRoomId );
        }
        else
            viewModel.setUserChatRef( mUserChatRef );
        viewModel.setBounty( mUserChatRef.getBountyId(), mUserChatRef.getBounty() );
        // Pending notifications for the room are cleared only when its id is already known here.
        if ( mRoomId != null )
            NotificationUtils.cancelChatRoomNotifications( this, mRoomId );

        final RecyclerView cannedSuggestions = findViewById( R.id.canned_chat_recycler_view );
        mCannedSuggestions = new CannedSuggestions( this, this, CannedSuggestions.SuggestionsType.CHAT );
        final CannedResponsesAdapter cannedResponsesAdapter = new CannedResponsesAdapter( this, mCannedSuggestions, this::sendMessage );
        // The suggestion row is hidden whenever the adapter reports zero items; tapping a
        // suggestion sends it through sendMessage.
        cannedResponsesAdapter.setCountChangeListener( ( count ) -> cannedSuggestions.setVisibility( count > 0 ? View.VISIBLE : View.GONE ) );
        cannedSuggestions.setAdapter( cannedResponsesAdapter );
        cannedSuggestions.addItemDecoration( new ItemOffsetDecoration( getResources().getDimensionPixelSize( R.dimen.spacing_medium ),
                                                                       Arrays.asList( ItemOffsetDecoration.Direction.LEFT, ItemOffsetDecoration.Direction.RIGHT ) ) );

        setFooter();

        ViewUtils.fixRecyclerViewScrollIssues( mChatMessageRecyclerView, verticalScrollOffset );
    }


    @Override
    protected void refreshLookAndFeel()
    {
        IconsUtils.decorateWindow( this, getWindow(), IconsUtils.PageType.CHAT );
    }


    /**
     * Every send path ends here. With no room id yet the room is created first and the text is
     * sent from its callback; otherwise the text is sent directly.
     */
    public void sendMessage( final String textToSend )
    {
        if ( mRoomId == null )
        {
            createUserChat( () -> justSendMessage( textToSend ) );
        }
        else
            justSendMessage( textToSend );
    }


    @Data
    public static class UserChatRef
    {
        private UserChat userChat;
        private String roomType;
        private String roomId;
        private User myself;
        private User user;
        private String bountyId;
        private Bounty bounty;
        private String choice;
        private String suggestedMsgToSend;


        /**
         * Builds a title before the room is loaded; without a UserChat the short id and group are
         * passed as null, so the name rests on the room type, the user and the choice.
         */
        String getRoomName( final Context context )
        {
            final ChatRoom.RoomType roomType = ChatRoom.RoomType.asEnum( this.roomType );
            return ChatUtils.getRoomName( context, roomType, userChat != null ? userChat.getRoomShortId() : null, user, userChat != null ? userChat.getGroup() : null, choice );
        }
    }

}
