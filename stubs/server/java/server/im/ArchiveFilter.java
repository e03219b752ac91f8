package server.im;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.server.SessionContext;

import server.Data;

/**
 * The IM server's message archive: each chat message a logged-in client sends is kept, a message
 * to a user (type chat or normal, as the app sends them) in table im_msg, one to a group's room
 * (type groupchat) in im_qun_msg, as it reaches the server (so a room's copies to its members are
 * not kept again).
 * <ul>
 * <li>im_msg: packet_id, sender_id and receiver_id (IM users, lower case, e.g. yxx_xs01),
 * send_time (milliseconds), content (the message body)</li>
 * <li>im_qun_msg: packet_id, qid (the app's group id, the room's name without the IM prefix),
 * sender_id, send_time, content</li>
 * </ul>
 */
class ArchiveFilter extends IoFilterAdapter {

	@Override
	public void messageReceived(NextFilter nextFilter, IoSession session, Object message) throws Exception {
		if (message instanceof XMLElement && "message".equals(((XMLElement) message).getName())) {
			SessionContext ctx = (SessionContext) session.getAttribute("vysperSession");
			if (ctx != null && ctx.getInitiatingEntity() != null) {
				archive((XMLElement) message, ctx.getInitiatingEntity());
			}
		}
		super.messageReceived(nextFilter, session, message);
	}

	private static void archive(XMLElement message, Entity sender) throws Exception {
		String to = message.getAttributeValue("to");
		XMLElement body = message.getInnerElementsNamed("body").isEmpty() ? null
				: message.getInnerElementsNamed("body").get(0);
		XMLText text = body == null ? null : body.getInnerText();
		if (to == null || text == null) {
			return;
		}
		Entity target = EntityImpl.parse(to);
		String from = sender.getNode().toLowerCase();
		long now = System.currentTimeMillis();
		String type = message.getAttributeValue("type");
		if ("groupchat".equals(type)) {
			String qid = ImServer.appUser(target.getNode());
			if (qid != null) {
				Data.insert(ImServer.QUN_MSG_TABLE, "packet_id", message.getAttributeValue("id"), "qid", qid.toLowerCase(),
						"sender_id", from, "send_time", now, "content", text.getText());
			}
		} else if ((type == null || "chat".equals(type) || "normal".equals(type)) && target.getNode() != null) {
			Data.insert(ImServer.MSG_TABLE, "packet_id", message.getAttributeValue("id"), "sender_id", from,
					"receiver_id", target.getNode().toLowerCase(), "send_time", now, "content", text.getText());
		}
	}
}
