package server.im;

import java.util.Map;

import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityFormatException;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.modules.roster.MutableRoster;
import org.apache.vysper.xmpp.modules.roster.Roster;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.AbstractRosterManager;

import server.Data;

/**
 * The IM users' rosters: each user's friends (table im_friend of the chat stand-in: userid,
 * friendid), subscribed both ways, so that friends get each other's presence.
 */
class FriendRosterManager extends AbstractRosterManager {

	@Override
	protected Roster retrieveRosterInternal(Entity bareJid) {
		MutableRoster roster = new MutableRoster();
		String userid = bareJid.getNode() == null ? null : ImServer.appUser(bareJid.getNode());
		if (userid == null) {
			return roster;
		}
		for (Map<String, Object> row : Data.where("im_friend", "userid", userid.toLowerCase())) {
			try {
				roster.addItem(new RosterItem(EntityImpl.parse(ImServer.imUser(Data.str(row, "friendid")) + "@"
						+ bareJid.getDomain()), SubscriptionType.BOTH));
			} catch (EntityFormatException e) {
				throw new IllegalStateException(e);
			}
		}
		return roster;
	}

	@Override
	protected Roster addNewRosterInternal(Entity bareJid) {
		return retrieveRosterInternal(bareJid);
	}
}
