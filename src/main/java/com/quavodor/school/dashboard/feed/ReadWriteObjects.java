/*
 * Saves feed snapshots to app-private files with Java serialization and reads them back. Six
 * write/get pairs each tie one FeedData slot to a fixed file name. A get returns whatever its
 * matching write stored last, because MODE_PRIVATE replaces the file instead of appending to it.
 * deleteFeed clears all six slots by overwriting each file with a serialized null, so later gets
 * return null, the same result as a missing file. writeObject and getObject do the same for a
 * different FeedData type in a separate file. Every reader swallows all exceptions and returns
 * null, so callers must treat null as "nothing cached".
 */
package com.quavodor.school.dashboard.feed;

import android.content.Context;

import com.quavodor.school.modules.feed.model.data.FeedData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ReadWriteObjects
{
    /**
     * Creates or truncates myFeed.ser and serializes the whole object graph, so FeedData and
     * everything it references must be Serializable. A NotSerializableException is an IOException
     * that is only logged here, so the caller gets no sign that the write failed.
     */
    public static void writeMyFeed(FeedData feedData , Context context)
	{
		try
		{
			System.out.println("feed_object_write");
			ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput("myFeed.ser",
																		Context.MODE_PRIVATE));
			oos.writeObject(feedData);
			oos.close();
		}
		catch(IOException e)
		{
			System.out.println("feed_object_write_error=="+e);
			e.printStackTrace();
		}
	}

	public static FeedData getMyFeed(Context context)
	{
		// A missing file, an incompatible class version or contents of another type all end in the
		// catch below. A file cleared by deleteFeed instead makes readObject return null directly.
		try(ObjectInputStream ois = new ObjectInputStream(context.openFileInput("myFeed.ser")))
		{
			return (FeedData) ois.readObject();
		}
		catch(Exception ex)
		{
		}
		return null;
	}

	/**
	 * Works like writeMyFeed but for friendsFeed.ser. getFriendsFeed and deleteFeed must keep
	 * using the same file name.
	 */
	public static void writeFriendsFeed(FeedData feedData , Context context)
	{
		try
		{
			System.out.println("feed_object_write");
			ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput("friendsFeed.ser",
																		Context.MODE_PRIVATE));
			oos.writeObject(feedData);
			oos.close();
		}
		catch(IOException e)
		{
			System.out.println("feed_object_write_error=="+e);
			e.printStackTrace();
		}
	}

	public static FeedData getFriendsFeed(Context context)
	{
		try(ObjectInputStream ois = new ObjectInputStream(context.openFileInput("friendsFeed.ser")))
		{
			return (FeedData) ois.readObject();
		}
		catch(Exception ex)
		{
		}
		return null;
	}

	public static void writeSchoolFeed(FeedData feedData , Context context)
	{
		try
		{
			System.out.println("feed_object_write");
			ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput("schoolFeed.ser",
																		Context.MODE_PRIVATE));
			oos.writeObject(feedData);
			oos.close();
		}
		catch(IOException e)
		{
			System.out.println("feed_object_write_error=="+e);
			e.printStackTrace();
		}
	}

	public static FeedData getSchoolFeed(Context context)
	{
		try(ObjectInputStream ois = new ObjectInputStream(context.openFileInput("schoolFeed.ser")))
		{
			return (FeedData) ois.readObject();
		}
		catch(Exception ex)
		{
		}
		return null;
	}

	public static void writeClassFeed(FeedData feedData , Context context)
	{
		try
		{
			System.out.println("feed_object_write");
			ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput("classFeed.ser",
																		Context.MODE_PRIVATE));
			oos.writeObject(feedData);
			oos.close();
		}
		catch(IOException e)
		{
			System.out.println("feed_object_write_error=="+e);
			e.printStackTrace();
		}
	}

	public static FeedData getClassFeed(Context context)
	{
		try(ObjectInputStream ois = new ObjectInputStream(context.openFileInput("classFeed.ser")))
		{
			return (FeedData) ois.readObject();
		}
		catch(Exception ex)
		{
		}
		return null;
	}

	/**
	 * The section slot uses the file sectionFeed.ser. getMySectionFeed and deleteFeed must match
	 * that name.
	 */
	public static void writeMySectionFeed(FeedData feedData , Context context)
	{
		try
		{
			System.out.println("feed_object_write");
			ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput("sectionFeed.ser",
																		Context.MODE_PRIVATE));
			oos.writeObject(feedData);
			oos.close();
		}
		catch(IOException e)
		{
			System.out.println("feed_object_write_error=="+e);
			e.printStackTrace();
		}
	}

	public static FeedData getMySectionFeed(Context context)
	{
		try(ObjectInputStream ois = new ObjectInputStream(context.openFileInput("sectionFeed.ser")))
		{
			return (FeedData) ois.readObject();
		}
		catch(Exception ex)
		{
		}
		return null;
	}

	public static void writeMyPost(FeedData feedData , Context context)
	{
		try
		{
			System.out.println("feed_object_write");
			ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput("myPost.ser",
																		Context.MODE_PRIVATE));
			oos.writeObject(feedData);
			oos.close();
		}
		catch(IOException e)
		{
			System.out.println("feed_object_write_error=="+e);
			e.printStackTrace();
		}
	}

	public static FeedData getMyPost(Context context)
	{
		try(ObjectInputStream ois = new ObjectInputStream(context.openFileInput("myPost.ser")))
		{
			return (FeedData) ois.readObject();
		}
		catch(Exception ex)
		{
		}
		return null;
	}

	/**
	 * Writes a serialized null instead of deleting the files, so each file still exists and each
	 * getter returns null. All six files are cleared in order inside one try, so an IOException on
	 * one file leaves the files after it holding their previous feed.
	 */
	public static void deleteFeed(Context context)
	{
		try
		{
			System.out.println("feed_object_write");
			ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput("myFeed.ser", Context.MODE_PRIVATE));
			oos.writeObject(null);
			oos.close();

			oos = new ObjectOutputStream(context.openFileOutput("friendsFeed.ser", Context.MODE_PRIVATE));
			oos.writeObject(null);
			oos.close();

			oos = new ObjectOutputStream(context.openFileOutput("schoolFeed.ser", Context.MODE_PRIVATE));
			oos.writeObject(null);
			oos.close();

			oos = new ObjectOutputStream(context.openFileOutput("classFeed.ser", Context.MODE_PRIVATE));
			oos.writeObject(null);
			oos.close();

			oos = new ObjectOutputStream(context.openFileOutput("sectionFeed.ser", Context.MODE_PRIVATE));
			oos.writeObject(null);
			oos.close();

			oos = new ObjectOutputStream(context.openFileOutput("myPost.ser", Context.MODE_PRIVATE));
			oos.writeObject(null);
			oos.close();
		}
		catch(IOException e)
		{
			System.out.println("feed_object_write_error=="+e);
			e.printStackTrace();
		}
	}

	/**
	 * Takes the dashboard.feed.model FeedData type rather than the imported one. It stores it in
	 * its own file, abc.ser, which deleteFeed does not clear.
	 */
	public static void writeObject(com.quavodor.school.dashboard.feed.model.FeedData feedData , Context context)
	{
		try
		{
			System.out.println("feed_object_write");
			ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput("abc.ser",
																		Context.MODE_PRIVATE));
			oos.writeObject(feedData);
			oos.close();
		}
		catch(IOException e)
		{
			System.out.println("feed_object_write_error=="+e);
			e.printStackTrace();
		}
	}

	public static com.quavodor.school.dashboard.feed.model.FeedData getObject(Context context)
	{
		try(ObjectInputStream ois = new ObjectInputStream(context.openFileInput("abc.ser")))
		{
			// Casts to the same fully qualified type that writeObject stores. Any other content
			// fails the cast, and the catch turns that into null.
			return (com.quavodor.school.dashboard.feed.model.FeedData) ois.readObject();
		}
		catch(Exception ex)
		{
		}
		return null;
	}
}
