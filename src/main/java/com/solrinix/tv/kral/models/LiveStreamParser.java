/*
 * Turns a downloaded XML stream list into saved stream URLs. The bytes are decoded as Cp1254 and
 * parsed, and the parse is retried as UTF-8 only if the first attempt throws. Each channel
 * element's name attribute is mapped to a channel id by DataManager, and the text of its url child
 * is saved through saveStreamUrl, which updates the shared channel and persists the URL. Channels
 * whose name, URL or id cannot be found are skipped.
 */
package com.solrinix.tv.kral.models;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LiveStreamParser 
{
	public static void parseLiveStreamXML (Context context,byte[] xmlData)	
		{
			Document xDoc = null;
			boolean noEncoding = false;

			try
			{
				// A failure in either the decoding or the parse sends control to the UTF-8
				// attempt.
				String xmlString = new String(xmlData,"Cp1254");
				xDoc = XMLFunctions.XMLfromString(xmlString);
			}
			catch(Exception e)
			{
				noEncoding = true;
			}
			
			// Fall back to UTF-8 only when the Cp1254 attempt threw
			if(noEncoding)
			{
				// If this attempt also throws, xDoc stays null and nothing is saved.
				try
				{
					String xmlString = new String(xmlData,"UTF-8");
					xDoc = XMLFunctions.XMLfromString(xmlString);
				}
				catch(Exception e)
				{
				
				}
			}
			
			if(xDoc!=null)
			{
				// getElementsByTagName matches channel elements at any depth below the root, not
				// only its direct children.
				NodeList channelList = xDoc.getDocumentElement().getElementsByTagName("channel");
				int count = channelList.getLength();
				for(int i=0;i<count;i++)
				{
					Node channelItem = channelList.item(i);
					
					String channelName = getChannelName(channelItem);
					// Any missing piece (name attribute, url text or a known channel id) skips
					// just that channel, and the loop goes on.
					if(channelName!=null)
					{
						String streamUrl = getStreamUrl(channelItem);
						if(streamUrl!=null)
						{
							String channelId = DataManager.sharedInstance().getChannelForStreamName(channelName);
							if(channelId!=null)
							{
								DataManager.sharedInstance().saveStreamUrl(context, channelId, streamUrl);
							}
						}
					}
					
				}
				
			}
			
		}

		private static String getChannelName(Node item)
		{				
			String name = null;
				
		    // getAttributes is non-null for elements, which is all getElementsByTagName returns.
		    Node nameNode = item.getAttributes().getNamedItem("name");
		    if(nameNode != null){
		         name = nameNode.getNodeValue();
		    }
		    return name;
		}
		
		private static String getStreamUrl(Node item)
		{
			String streamUrl = null;
			
			NodeList nodeList = item.getChildNodes();
			int count = nodeList.getLength();
			for(int i=0;i<count;i++)
			{
				Node n = nodeList.item(i);
				if(n.getNodeName().equals("url"))
				{
					// With several url children the last one wins. The value is the text of its
					// first child node; an empty url element gives none.
					streamUrl = n.getFirstChild() != null ? n.getFirstChild().getNodeValue() : null;
				}				
			}
			
			return streamUrl;
		}

}
