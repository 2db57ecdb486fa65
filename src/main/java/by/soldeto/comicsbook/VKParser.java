/*
 * Extracts fields from the XML text of a wall-post response using plain substring searches rather
 * than an XML parser. parseXMLBeetwenTag returns the text of the first matching element, or null,
 * and each getter nests calls to it to step from post down into likes, comments or reposts.
 * Attachments are split out with parseXMLAllValuesOfTag, filtered by their type value into audio
 * or photo lists, then mapped field by field; each getFinal method chains those three steps for
 * one post string. Every call reparses from scratch, and lists taken from the same post share
 * index order.
 */
package by.soldeto.comicsbook;

import java.util.ArrayList;

public class VKParser
{
	/**
	 * Returns the text of the first type element, or null when the string is null or has no such
	 * element.
	 */
	public static String getAttachmentType(String AttachmentXML)
	{
		String Text = VKParser.parseXMLBeetwenTag(AttachmentXML, "type");
		return Text;
	}
	/**
	 * Keeps the attachments whose type text is exactly audio, in input order. An attachment with
	 * no type element makes the parser return null, and calling equals on that throws
	 * NullPointerException.
	 */
	public static ArrayList<String> getAudioAttachments(ArrayList<String> Attachments)
	{
		ArrayList<String> AudioAttachments = new ArrayList<String>();
		for(int pos=0; pos<Attachments.size(); pos++)
			if(VKParser.parseXMLBeetwenTag(Attachments.get(pos), "type").equals("audio")) AudioAttachments.add(Attachments.get(pos));
		return AudioAttachments;
	}
	/**
	 * Maps each audio attachment to its duration text. The result has one entry per input, null
	 * where no duration element is found, so index i matches attachment i.
	 */
	public static ArrayList<String> getAudioDurations(ArrayList<String> AudioAttachments)
	{
		ArrayList<String> audioDurations = new ArrayList<String>();
		for(int pos=0; pos<AudioAttachments.size(); pos++)
		{
			String duration = VKParser.parseXMLBeetwenTag(AudioAttachments.get(pos), "duration");
			audioDurations.add(duration);
		}
		return audioDurations;
	}
	/**
	 * Same per-index mapping as getAudioDurations, reading aid.
	 */
	public static ArrayList<String> getAudioIDs(ArrayList<String> AudioAttachments)
	{
		ArrayList<String> audioIDs = new ArrayList<String>();
		for(int pos=0; pos<AudioAttachments.size(); pos++)
		{
			String aid = VKParser.parseXMLBeetwenTag(AudioAttachments.get(pos), "aid");
			audioIDs.add(aid);
		}
		return audioIDs;
	}
	/**
	 * Same per-index mapping, reading owner_id; it works on any attachment list, not only audio.
	 */
	public static ArrayList<String> getAudioOwnerIDs(ArrayList<String> AudioAttachments)
	{
		ArrayList<String> audioOwnerIDs = new ArrayList<String>();
		for(int pos=0; pos<AudioAttachments.size(); pos++)
		{
			String ownerID = VKParser.parseXMLBeetwenTag(AudioAttachments.get(pos), "owner_id");
			audioOwnerIDs.add(ownerID);
		}
		return audioOwnerIDs;
	}
	public static ArrayList<String> getAudioPerformers(ArrayList<String> AudioAttachments)
	{
		ArrayList<String> audioPerformers = new ArrayList<String>();
		for(int pos=0; pos<AudioAttachments.size(); pos++)
		{
			String performer = VKParser.parseXMLBeetwenTag(AudioAttachments.get(pos), "performer");
			audioPerformers.add(performer);
		}
		return audioPerformers;
	}
	public static ArrayList<String> getAudioTitles(ArrayList<String> AudioAttachments)
	{
		ArrayList<String> audioTitles = new ArrayList<String>();
		for(int pos=0; pos<AudioAttachments.size(); pos++)
		{
			String title = VKParser.parseXMLBeetwenTag(AudioAttachments.get(pos), "title");
			audioTitles.add(title);
		}
		return audioTitles;
	}	
	/**
	 * Chains split, filter and map for one post. With no attachments element the split gets null,
	 * its first substring throws, and an empty list flows through to the result.
	 */
	public static ArrayList<String> getFinalAudioDurations(String WallPostXMLCode)
	{
		ArrayList<String> Attachments = VKParser.getXMLWallPostAttachments(WallPostXMLCode);
		ArrayList<String> AudioAttachments = VKParser.getAudioAttachments(Attachments);
		ArrayList<String> FinalAudioDurations = VKParser.getAudioDurations(AudioAttachments);
		return FinalAudioDurations;
	}
	public static ArrayList<String> getFinalAudioIDs(String WallPostXMLCode)
	{
		ArrayList<String> Attachments = VKParser.getXMLWallPostAttachments(WallPostXMLCode);
		ArrayList<String> AudioAttachments = VKParser.getAudioAttachments(Attachments);
		ArrayList<String> AudioIDs = VKParser.getAudioIDs(AudioAttachments);
		return AudioIDs;
	}
	public static ArrayList<String> getFinalAudioOwnerIDs(String WallPostXMLCode)
	{
		ArrayList<String> Attachments = VKParser.getXMLWallPostAttachments(WallPostXMLCode);
		ArrayList<String> AudioAttachments = VKParser.getAudioAttachments(Attachments);
		ArrayList<String> FinalAudioOwnerIDs = VKParser.getAudioOwnerIDs(AudioAttachments);
		return FinalAudioOwnerIDs;
	}
	public static ArrayList<String> getFinalAudioTitles(String WallPostXMLCode)
	{
		ArrayList<String> Attachments = VKParser.getXMLWallPostAttachments(WallPostXMLCode);
		ArrayList<String> AudioAttachments = VKParser.getAudioAttachments(Attachments);
		ArrayList<String> FinalAudioTitles = VKParser.getAudioTitles(AudioAttachments);
		return FinalAudioTitles;
	}
	public static ArrayList<String> getFinalPerformers(String WallPostXMLCode)
	{
		ArrayList<String> Attachments = VKParser.getXMLWallPostAttachments(WallPostXMLCode);
		ArrayList<String> AudioAttachments = VKParser.getAudioAttachments(Attachments);
		ArrayList<String> AudioPerformers = VKParser.getAudioPerformers(AudioAttachments);
		return AudioPerformers;
	}
	public static ArrayList<String> getFinalPhotoIDs(String WallPostXMLCode)
	{
		ArrayList<String> Attachments = VKParser.getXMLWallPostAttachments(WallPostXMLCode);
		ArrayList<String> PhotoAttachments = VKParser.getPhotoAttachments(Attachments);
		ArrayList<String> FinalPhotoIDs = VKParser.getPhotoIDs(PhotoAttachments);
		return FinalPhotoIDs;
	}
	public static ArrayList<String> getFinalPhotoOwnerIDs(String WallPostXMLCode)
	{
		ArrayList<String> Attachments = VKParser.getXMLWallPostAttachments(WallPostXMLCode);
		ArrayList<String> PhotoAttachments = VKParser.getPhotoAttachments(Attachments);
		// Photo owner IDs are read through getAudioOwnerIDs, which takes owner_id from whatever
		// attachments it is given.
		ArrayList<String> FinalPhotoOwnerIDs = VKParser.getAudioOwnerIDs(PhotoAttachments);
		return FinalPhotoOwnerIDs;
	}
	public static ArrayList<String> getFinalPhotoSrcBigs(String WallPostXMLCode)
	{
		ArrayList<String> Attachments = VKParser.getXMLWallPostAttachments(WallPostXMLCode);
		ArrayList<String> PhotoAttachments = VKParser.getPhotoAttachments(Attachments);
		ArrayList<String> FinalPhotoSrcBigs = VKParser.getPhotoSrcBigs(PhotoAttachments);
		return FinalPhotoSrcBigs;
	}
	public static ArrayList<String> getFinalPhotoSrcs(String WallPostXMLCode)
	{
		ArrayList<String> Attachments = VKParser.getXMLWallPostAttachments(WallPostXMLCode);
		ArrayList<String> PhotoAttachments = VKParser.getPhotoAttachments(Attachments);
		ArrayList<String> FinalPhotoSrcs = VKParser.getPhotoSrcs(PhotoAttachments);
		return FinalPhotoSrcs;
	}
	/**
	 * Photo counterpart of getAudioAttachments, keeping type text equal to photo, with the same
	 * NullPointerException when type is absent.
	 */
	public static ArrayList<String> getPhotoAttachments(ArrayList<String> Attachments)
	{
		ArrayList<String> PhotoAttachments = new ArrayList<String>();
		for(int pos=0; pos<Attachments.size(); pos++)
			if(VKParser.parseXMLBeetwenTag(Attachments.get(pos), "type").equals("photo")) PhotoAttachments.add(Attachments.get(pos));
		return PhotoAttachments;
	}
	/**
	 * Like the audio mappers, returns one pid entry per photo attachment, null where the tag is
	 * absent.
	 */
	public static ArrayList<String> getPhotoIDs(ArrayList<String> PhotoAttachments)
	{
		ArrayList<String> photoIDs = new ArrayList<String>();
		for(int pos=0; pos<PhotoAttachments.size(); pos++)
		{
			String pid = VKParser.parseXMLBeetwenTag(PhotoAttachments.get(pos), "pid");
			photoIDs.add(pid);
		}
		return photoIDs;
	}
	public static ArrayList<String> getPhotoSrcBigs(ArrayList<String> PhotoAttachments)
	{
		ArrayList<String> photoSrcBigs = new ArrayList<String>();
		for(int pos=0; pos<PhotoAttachments.size(); pos++)
		{
			String srcBig = VKParser.parseXMLBeetwenTag(PhotoAttachments.get(pos), "src_big");
			photoSrcBigs.add(srcBig);
		}
		return photoSrcBigs;
	}
	public static ArrayList<String> getPhotoSrcs(ArrayList<String> PhotoAttachments)
	{
		ArrayList<String> photoSrcs = new ArrayList<String>();
		for(int pos=0; pos<PhotoAttachments.size(); pos++)
		{
			String src = VKParser.parseXMLBeetwenTag(PhotoAttachments.get(pos), "src");
			photoSrcs.add(src);
		}
		return photoSrcs;
	}
	
	public static Boolean getWallPostCanLike(String WallPostXMLCode)
	{
		Boolean Can = false;
		// Descends post, then likes, then can_like; 1 gives true and any other integer gives
		// false. If any level is missing the innermost call returns null, and Integer.valueOf then
		// throws NumberFormatException, which is not caught here.
		Integer Like = Integer.valueOf(VKParser.parseXMLBeetwenTag(VKParser.parseXMLBeetwenTag(VKParser.parseXMLBeetwenTag(WallPostXMLCode, "post"), "likes"), "can_like"));
		if(Like == 1) Can = true;
		return Can;
	}
	public static Boolean getWallPostCanRepost(String WallPostXMLCode)
	{
		Boolean Can = false;
		// Same descent and 1-means-true rule as getWallPostCanLike, reading can_publish.
		Integer Publish = Integer.valueOf(VKParser.parseXMLBeetwenTag(VKParser.parseXMLBeetwenTag(VKParser.parseXMLBeetwenTag(WallPostXMLCode, "post"), "likes"), "can_publish"));
		if(Publish == 1) Can = true;
		return Can;
	}
	public static String getWallPostComentsCount(String WallPostXMLCode)
	{
		// Returns the count text from the first comments element inside post, or null if any level
		// is missing.
		String ComentsCount = VKParser.parseXMLBeetwenTag(VKParser.parseXMLBeetwenTag(VKParser.parseXMLBeetwenTag(WallPostXMLCode, "post"), "comments"), "count");
		return ComentsCount;
	}
	public static String getWallPostCount(String WallPostXMLCode)
	{
		// Reads count directly under response rather than inside post.
		String WallPostCount = VKParser.parseXMLBeetwenTag(VKParser.parseXMLBeetwenTag(WallPostXMLCode, "response"), "count");
		return WallPostCount;
	}
	public static String getWallPostID(String WallPostXMLCode)
	{
		String WallPostID = VKParser.parseXMLBeetwenTag(VKParser.parseXMLBeetwenTag(WallPostXMLCode, "post"), "id");
		return WallPostID;
	}
	public static String getWallPostLikesCount(String WallPostXMLCode)
	{
		String LikesCount = VKParser.parseXMLBeetwenTag(VKParser.parseXMLBeetwenTag(VKParser.parseXMLBeetwenTag(WallPostXMLCode, "post"), "likes"), "count");
		return LikesCount;
	}
	public static String getWallPostText(String WallPostXMLCode)
	{
		String PostText = VKParser.parseXMLBeetwenTag(VKParser.parseXMLBeetwenTag(WallPostXMLCode, "post"), "text");
		return PostText;
	}
	public static Boolean getWallPostUserLikes(String WallPostXMLCode)
	{
		Boolean Can = false;
		// Same rule as getWallPostCanLike, reading user_likes.
		Integer Like = Integer.valueOf(VKParser.parseXMLBeetwenTag(VKParser.parseXMLBeetwenTag(VKParser.parseXMLBeetwenTag(WallPostXMLCode, "post"), "likes"), "user_likes"));
		if(Like == 1) Can = true;
		return Can;
	}
	public static Boolean getWallPostUserReposted(String WallPostXMLCode)
	{
		Boolean Reposted = false;
		// Same rule, but descends through reposts to user_reposted.
		Integer Repost = Integer.valueOf(VKParser.parseXMLBeetwenTag(VKParser.parseXMLBeetwenTag(VKParser.parseXMLBeetwenTag(WallPostXMLCode, "post"), "reposts"), "user_reposted"));
		if(Repost == 1) Reposted = true;
		return Reposted;
	}
	public static ArrayList<String> getXMLWallPostAttachments(String WallPostXML)
	{
		// The attachments element is cut out first so that parseXMLAllValuesOfTag, whose closing
		// search is "</attachment" with no ">", meets only the inner attachment elements.
		ArrayList<String> attachments = VKParser.parseXMLAllValuesOfTag(VKParser.parseXMLBeetwenTag(WallPostXML, "attachments"), "attachment");
		return attachments;
	}
	public static ArrayList<String> parseXMLAllValuesOfTag(String XMLcode, String XMLTagName)
	{
		Boolean exeption = false;
		String value = null;
		ArrayList<String> values = new ArrayList<String>();
		// Loops until substring fails, i.e. no further tag is left in the remaining code
		while(exeption == false) 
		{
			try 
			{
				// Each value is added one pass late. The first pass has nothing to add, and each
				// later pass stores the previous match before searching again, so the pass whose
				// search fails ends the loop with every found value already stored.
				if(value != null) values.add(value);
				// For "<a>1</a><a>2</a>" and tag a, the begin index is 0+1+2=3 and the end is 4,
				// so the value is "1".
				value = XMLcode.substring(XMLcode.indexOf("<" + XMLTagName) + XMLTagName.length() + 2, XMLcode.indexOf("</" + XMLTagName));
				// Cuts past "</tag" plus two characters, that is past "</tag>", so the next pass
				// sees only what follows; in the example the rest is "<a>2</a>". When no tag is
				// left both indexOf calls give -1, the end index -1 makes substring throw, and the
				// loop stops.
				XMLcode = XMLcode.substring(XMLcode.indexOf("</" + XMLTagName) + XMLTagName.length() + 2);
			} 
			catch(Exception e) 
			{
				// A null XMLcode also lands here on the first pass, so the method returns an empty
				// list instead of failing.
				exeption = true;
			}
		}
		return values;
	}
	/**
	 * Returns the text between the first "<tag" and the first "</tag>" in XMLcode, or null. The +2
	 * skips "<" and ">", so the opening tag must carry no attributes. For "<type>audio</type>" the
	 * begin index is 0+4+2=6 and the end is 11, giving "audio".
	 */
	public static String parseXMLBeetwenTag(String XMLcode, String XMLTagName)
	{
		String value = null;
		try 
		{
			// A null XMLcode throws NullPointerException here, and it is caught too. Nested calls
			// therefore pass null outward instead of failing.
			// The closing tag is matched whole, so a child such as </post_type> does not end <post>.
			value = XMLcode.substring(XMLcode.indexOf("<" + XMLTagName) + XMLTagName.length() + 2, XMLcode.indexOf("</" + XMLTagName + ">"));
		} 
		catch(Exception e) 
		{
			// tag not found: null is returned
		}
		return value;
	}
}
