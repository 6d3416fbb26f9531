package com.cyveria.singsong.cat.vocalrange;

import java.awt.Color;
import java.awt.Font;

/**
 * Класс для хранения констант различного рода
 *
 */
public class GConstVocalRange {
	//garbage levels of filtering in DVR process
	public static final double garbageMinLevel = 20;
	public static final double garbageMaxLevel = 1000;	
	
	
	/**
	 * Цвета и шрифты и штуки вот такие для правой панели	 
	 */	
	public static final Color GRAPHVIEW_Background = Color.black;	
	/**
	 * Color.decode reads these hex strings as RGB with full alpha.
	 */
	public static final Color GRAPHVIEW_CursorColor = Color.decode("0xD6D135");	//цвет курсора
	public static final Color GRAPHVIEW_RealWhiteNoteGridColor = Color.white;	//цвет сетки для белых нот (реально белых, не псевдо) (сетка на заднем фоне в режиме микрофон)
		
	public static final Color GRAPHVIEW_MainCNoteColor = Color.decode("0xFF00FF");	//цвет опорных нот C	(полоса на заднем фоне в режиме микрофон)
	public static final Color GRAPHVIEW_RangeNotesColor = new Color(49,255,0);	//цвет нот диапазона (диапазон на заднем фоне в режиме микрофон)
	public static final Color GRAPHVIEW_RangeNotesColorDark = new Color(24,132,0);	//цвет нот диапазона (диапазон на заднем фоне в режиме микрофон)
	
	public static final Color GRAPHVIEW_NoteSignsBackground = Color.white;	//цвет прямоугольника с подписью ноты (в режиме микрофон слева)
	public static final Color GRAPHVIEW_NoteSignsColor = Color.black;	//цвет текста для подписей к нотам (в режиме микрофон слева)
	public final static Font GRAPHVIEW_NoteSignsFont = new Font("Dialog", Font.BOLD, 11);
	public static final Font GRAPHVIEW_NoteSignsIndexFont = new Font("Dialog", Font.BOLD, 7);
	
	public static final Color GRAPHVIEW_BarSignsColor = Color.white;	//цвет текста для подписей тактов (в редакторе)
	public static final Color GRAPHVIEW_BarSignsBackground = new Color(60,78,126);
	public final static Font GRAPHVIEW_BarSignsFont = new Font("Dialog", Font.PLAIN, 10);
	
	/**
	 * Four background colors, numbered 1 to 4.
	 */
	public static final Color GRAPHVIEW_Background_vocal_1 = new Color(115,198,132);
	public static final Color GRAPHVIEW_Background_vocal_2 = new Color(214,140,90);
	public static final Color GRAPHVIEW_Background_vocal_3 = new Color(115,148,189);
	public static final Color GRAPHVIEW_Background_vocal_4 = new Color(148,115,173);

	/**
	 * Alpha 100 of 255 makes this white about 39% opaque.
	 */
	public static final Color GRAPHVIEW_RectangleWhiteSemiTransparent = new Color(255,255,255,100);
	
	public final static Font GRAPHVIEW_VocalRangeInfoFont = new Font("Dialog", Font.BOLD, 15);
	public final static Font GRAPHVIEW_VocalRangeInfoSmallFont = new Font("Dialog", Font.BOLD, 13);
	
	
	/**
	 * Upper and lower bound lines use different colors so they can be told apart.
	 */
	public final static Color GRAPHVIEW_VocalRange_UpRangeLine = new Color(0,0,255);
	public final static Color GRAPHVIEW_VocalRange_DownRangeLine = new Color(0,255,255);
	public final static Color GRAPHVIEW_VocalRange_StandartVocalRange = new Color(198,198,198);
	public final static Color GRAPHVIEW_VocalRange_StandartVocalRangeSelected = new Color(255,41,41);
	
	/**
	 * Same RGB as GRAPHVIEW_BarSignsBackground. The Ruler* values below are read by
	 * BottomRulerFactory.
	 */
	public static final Color RulerBackgroundColor = new Color(60,78,126);
	public static final Color RulerDashColor = new Color(167,167,167);
	public static final Color RulerBarPartLineColor = Color.white;	
	public static final float RulerDashWidth = 3;
	/**
	 * These shared Font instances are reused by every ruler, so changing one changes them all.
	 */
	public static final Font RulerTextFont = new Font("Dialog", Font.PLAIN, 10);	
	/**
	 * Fill of the highlighted beat; its number is drawn in RulerItemActiveTextColor.
	 */
	public static final Color RulerItemActiveColor = Color.yellow;
	public static final Color RulerItemActiveTextColor = Color.black;
}
