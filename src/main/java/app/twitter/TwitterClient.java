/*
 * Static helpers around twitter4j. One posts a status through the library's singleton instance;
 * two search routines build a new client from a ConfigurationBuilder on each call and return the
 * status list. latestTweetText reduces a search to the first status's text, or a fallback string
 * when there is no result.
 */
package app.twitter;

import java.util.List;

import app.resource.ZipUtils;
import app.cache2.PropertyNames;

import twitter4j.Query;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterClient {
	
	public static void postTweet(String s) {
		// The singleton takes its settings from twitter4j's default configuration, not from a
		// builder like the ones below. Failures are printed rather than thrown.
		Twitter twitter = TwitterFactory.getSingleton();
		try {
			Status status = twitter.updateStatus(s);
			System.out.println(PropertyNames.unmask("") + status.getText() + ZipUtils.unscrambleText(""));
		} catch(TwitterException e) {
			e.printStackTrace();
		}
	}
	/**
	 * performs a twitter search.
	 * @return the found tweets, or null on failure
	 */
	public static List<Status> searchTweets() {
		ConfigurationBuilder cb = null;
		try {
			cb = new ConfigurationBuilder();
			cb.setDebugEnabled(true)
			.setOAuthConsumerKey("")
			.setOAuthConsumerSecret("")
			.setOAuthAccessToken("")
			.setOAuthAccessTokenSecret("");
			TwitterFactory tf = new TwitterFactory(cb.build());
			Twitter twitter = tf.getInstance();
			List<Status> statuses = null;
			// Search errors are caught here, so statuses stays null and is returned as null; the
			// outer catch covers failures while building the client.
			try {
				statuses = twitter.search(new Query("")).getTweets();
			} catch(TwitterException e) {
				e.printStackTrace();
                System.out.println(PropertyNames.unmask("") + e.getMessage());
			}
			return statuses;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static List<Status> fetchTweets() {
		try {
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setDebugEnabled(true)
			.setOAuthConsumerKey("")
			.setOAuthConsumerSecret("")
			.setOAuthAccessToken("")
			.setOAuthAccessTokenSecret("");
            TwitterFactory tf = new TwitterFactory(cb.build());
            Twitter twitter = tf.getInstance();
            // Unlike searchTweets, only TwitterException is caught here, so other runtime
            // exceptions reach callers such as TweetBanner.run.
            return twitter.search(new Query("")).getTweets();
        } catch(TwitterException e) {
            e.printStackTrace();
        }
		return null;
	}

	public static String latestTweetText() {
		List<Status> statuses = searchTweets();
		// A null or empty result yields the fallback text rather than an exception.
		return statuses != null && statuses.size() > 0 ? statuses.get(0).getText() : ZipUtils.unscrambleText("");
	}
}
