/*
 * Sets up a feedback component from the b_2 class with black text colours and a LocaleCallback
 * that supplies its interface strings. When Dl is called, the callback reads the language of the
 * current configuration and passes one of four string tables, plus a number, to b_2. Each table is
 * a fresh HashMap keyed by the numbers "0" to "32" written as strings. Every language has the same
 * key set, so b_2 gets a value for each key whichever language is chosen. English is used for any
 * language that is not matched.
 */
package cn.garrilix.motu.photowonder;

import android.content.Context;
import android.graphics.Color;

import com.baidu.ufosdk.a_2;
import com.baidu.ufosdk.b_2;

import java.util.HashMap;

public class FeedbackConfig {
	public static void init(Context context) {
		// Only the application context is passed on and stored in the callback, so no reference to
		// a shorter-lived context such as an Activity is held.
		Context ct = context.getApplicationContext();
		b_2.init(ct);
		b_2.setTitleTextColor(Color.BLACK);
		b_2.gM(Color.BLACK);
		b_2.gL(Color.BLACK);
		b_2.co(true);
		// 设置字符串
		b_2.a(new LocaleCallback(ct));
	}

	/**
	 * Holds the context only to read the locale, which is looked up anew each time Dl runs, so a
	 * language change is picked up on the next call.
	 */
	static class LocaleCallback implements a_2 {
		Context mContext;

		public LocaleCallback(Context context) {
			mContext = context;
		}

		@Override
		public void Dl() {
			// NOTE:默认使用英文字符串
			String lang = mContext.getResources().getConfiguration().locale.getLanguage();
			// The test uses endsWith rather than equals, so it also passes for any longer code
			// ending in these letters; the checks run in order and the first match wins.
			if (lang.endsWith("zh")) {
				// The three non-English branches pass 16 to D, and the English fallback passes 12.
				b_2.D(16);
				b_2.a(FeedbackConfig.getChineseStrings());
			} else if (lang.endsWith("ko")) {
				b_2.D(16);
				b_2.a(FeedbackConfig.getKoreanStrings());
			} else if (lang.endsWith("in")) {
				b_2.D(16);
				b_2.a(FeedbackConfig.getIndonesianStrings());
			} else {
				b_2.D(12);
				b_2.a(FeedbackConfig.getEnglishStrings());
			}
		}
	}

	/**
	 * Builds a new map on every call, so a caller may change it without affecting later calls.
	 */
	public static HashMap<String, String> getChineseStrings() {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("0", "找不到相册应用");
		result.put("1", "继续描述您遇到的问题");
		// The relative-time entries (this key and keys 9, 14 and 15) hold only the text that
		// follows the count, which is why the English ones start with a space.
		result.put("2", "天以前");
		result.put("3", "删除");
		result.put("4", "删除中...");
		result.put("5", "反馈详情");
		result.put("6", "您好，请描述您遇到的问题...");
		result.put("7", "反馈");
		result.put("8", "热门问题");
		result.put("9", "小时以前");
		result.put("10", "我要反馈");
		result.put("11", "刚刚");
		// Keys 12 and 16 only word the limits of 4 and 200 characters; nothing in this class
		// checks any length.
		result.put("12", "输入少于4个字，请多说两句吧");
		result.put("13", "加载中");
		result.put("14", "分钟以前");
		result.put("15", "个月以前");
		result.put("16", "输入超过200字");
		result.put("17", "我的反馈");
		result.put("18", "网络中断，请检查网络配置");
		result.put("19", "网络不给力，请稍后再试");
		result.put("20", "您还没有反馈");
		result.put("21", "图片过大，请调整上传图片大小");
		result.put("22", "重新加载");
		result.put("23", "请重新加载网络");
		result.put("24", "发送");
		result.put("25", "发送中...");
		result.put("26", "谢谢支持");
		result.put("27", "字");
		result.put("28", "确认");
		result.put("29", "发送超时");
		result.put("30", "昨天");
		result.put("31", "选填：请留下您的邮箱/手机/QQ号");
		// Key 32 holds this same Chinese text in all four tables.
		result.put("32", "联系方式长度不能超过30个字符");
		return result;
	}

	/**
	 * Fallback table for every language code that Dl does not match.
	 */
	public static HashMap<String, String> getEnglishStrings() {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("0", "Failed to find the photo gallery.");
		result.put("1", "Please tell us more about your problem！");
		result.put("2", " days ago");
		result.put("3", "Delete");
		result.put("4", "Deleting…");
		result.put("5", "Feedback Details");
		result.put("6"," Your feedback is important to us we will get back to you ASAP!");
		result.put("7", "Feedback");
		result.put("8", "FAQ");
		result.put("9", " hours ago");
		result.put("10", "Feeback");
		result.put("11", "just now");
		result.put("12","In order to address your problemplease write more than 4 characters.");
		result.put("13", "Loading…");
		result.put("14", " minutes ago");
		result.put("15", " months ago");
		result.put("16", "Please don't exceed 200 characters.");
		result.put("17", "My Feedback");
		result.put("18","You are not connected to the internet.Please check your connection and try again.");
		result.put("19","Your internet connection is not good at the momentplease try again later.");
		result.put("20", "You have no current feedback");
		result.put("21","The picture is oversized please resize the picture you uploaded.");
		result.put("22", "Retry");
		result.put("23", "Please try again！");
		result.put("24", "Submit");
		result.put("25", "Sending...");
		result.put("26", "Thanks for your feedback");
		result.put("27", " characters");
		result.put("28", "okay");
		result.put("29", "time out please retry");
		result.put("30", "yesterday");
		result.put("31", "option, Email/Tel/QQ");
		result.put("32", "联系方式长度不能超过30个字符");
		return result;
	}

	/**
	 * Chosen for language codes ending in "ko".
	 */
	public static HashMap<String, String> getKoreanStrings() {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("0", "앨범을 찾지 못하겠어요.");
		result.put("1", "당신이 봉착한 문제를 계속하여 묘사해주세요.");
		result.put("2", "일 전");
		result.put("3", "삭제");
		result.put("4", "삭제중...");
		result.put("5", "상세한 정황을 피드백해주세요.");
		result.put("6",
				" 안녕하세요당신이 봉착한 문제를 묘사해주세요....");
		result.put("7", "도움과 피드백");
		result.put("8", "핫 이슈");
		result.put("9", "시간 전");
		result.put("10", "저 피드백 할래요");
		result.put("11", "방금");
		result.put("12",
				"4글자이하 입력하셨어요몇마디 더 해주세요");
		result.put("13", "로딩중");
		result.put("14", "분 전");
		result.put("15", "월 전");
		result.put("16", "200자 이상 입력하셨어요");
		result.put("17", "나의 피드백");
		result.put("18",
				"인터넷 연결이 중단되였어요인터넷을 검사해주세요.");
		result.put("19",
				"인터넷 속도가 느려요잠시후에 다시 시도해보세요.");
		result.put("20", "당신께서 아직 피드백 하지 않았어요.");
		result.put("21",
				"사진이 너무 커요사진크기를 조절하시고 업로드해주세요.");
		result.put("22", "리로드");
		result.put("23", "인터넷을 리로드해주세요");
		result.put("24", "발송");
		result.put("25", "발송중...");
		result.put("26", "지지해주셔서 고마워요");
		result.put("27", "자");
		result.put("28", "확인");
		result.put("29", "발송시간이 초과되였어요");
		result.put("30", "어제");
		result.put("31", "Email/Tel/QQ");
		result.put("32", "联系方式长度不能超过30个字符");
		return result;
	}

	/**
	 * Chosen for language codes ending in "in".
	 */
	public static HashMap<String, String> getIndonesianStrings() {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("0", "Gagal menemukan galeri foto");
		result.put("1", "Teruskan deskripsi anda");
		result.put("2", "Beberapa hari yang lalu");
		result.put("3", "Hapus");
		result.put("4", "Menghapus...");
		result.put("5", "Rincian saran");
		result.put("6"," Saran anda berguna bagi kami silahkan beri tahu apa yang anda inginkan!...");
		result.put("7", "Bantuan dan saran");
		result.put("8", "Pertanyaan umum");
		result.put("9", " Beberapa jam yang lalu");
		result.put("10", "Saran");
		result.put("11", "Baru-baru ini");
		result.put("12","Paling sedikit 4 karakter silahkan beri rincian lebih lanjut");
		result.put("13", "Sedang di proses");
		result.put("14", " Beberapa menit yang lalu");
		result.put("15", " Beberapa bulan yang lalu");
		result.put("16", "Paling banyak 200 karakter");
		result.put("17", "Saran saya");
		result.put("18","Tidak ada jaringan internet silahkan periksa jaringan internet anda ");
		result.put("19","Jaringan internet anda tidak ada saat ini silahkan dicoba beberapa saat lagi");
		result.put("20", "Anda tidak memiliki saran");
		result.put("21","Gambarnya terlalu besar silahkan mengatur ukuran gambar yang ingin anda transfer");
		result.put("22", "Mencoba kembali");
		result.put("23", "Silahkan mencoba kembali");
		result.put("24", "Kirim");
		result.put("25", "Sedang mengirim...");
		result.put("26", "Terima kasih atas dukungannya");
		result.put("27", " Karakter");
		result.put("28", "Oke");
		result.put("29", "Waktu habis silahkan mencoba kembali");
		result.put("30", "Kemarin");
		result.put("31", "Email/Tel");
		result.put("32", "联系方式长度不能超过30个字符");
		return result;
	}
}
