package com.cyveria.tir5.vocalrange;

import java.awt.Color;
import java.awt.Font;

/**
 * Shared drawing constants; all are static final, so no instance is needed.
 */
public class GConstVocalRange {

	public static final double garbageMinLevel  = 20; //дБ - меньше чего нет смысла рисовать.
	public static final double garbageMaxLevel  = 1000; //дБ - свыше чего нет смысла рисовать.

	//индикатор во время пения

	public static final Color GRAPHVIEW_Background = Color.black;

	/**
	 * Color.decode takes the 0x hex form; a malformed string would fail when this class loads.
	 */
	public static final Color GRAPHVIEW_CursorColor = Color.decode("0xD6D135");
	
	public static final Color GRAPHVIEW_RealWhiteNoteGridColor = Color.white; //Real - чтобы не спутать с цветом озвученных нот
	
	public static final Color GRAPHVIEW_MainCNoteColor = Color.decode("0xFF00FF");
	
	/**
	 * The dark variant has about half of each component of the main range colour.
	 */
	public static final Color GRAPHVIEW_RangeNotesColor = new Color(49,255,0), 
	GRAPHVIEW_RangeNotesColorDark = new Color(24,132,0);

	public static final Color GRAPHVIEW_NoteSignsBackground = Color.white; //фон озвученной ноты
	public static final Color GRAPHVIEW_NoteSignsColor = Color.black; //Текст озвученной ноты
	public static final Font GRAPHVIEW_NoteSignsFont = new java.awt.Font("Dialog", Font.BOLD, 11); //Шрифт подписей озвученных нот
	public static final Font GRAPHVIEW_NoteSignsIndexFont = new java.awt.Font("Dialog", Font.BOLD, 7); //Шрифт подписей номера октавы


	/**
	 * Same RGB as RulerBackgroundColor, but a separate constant, so changing one leaves the other
	 * as is.
	 */
	public static final Color GRAPHVIEW_BarSignsColor = Color.white, GRAPHVIEW_BarSignsBackground = new Color(60, 78, 126);
	public static final Font GRAPHVIEW_BarSignsFont = new java.awt.Font("Dialog", Font.PLAIN, 10); //Шрифт подписей нот

	public static final Color GRAPHVIEW_Background_vocal_1 = new Color(115,198,132);
	public static final Color GRAPHVIEW_Background_vocal_2 = new Color(214,140,90);
	public static final Color GRAPHVIEW_Background_vocal_3 = new Color(115,148,189);
	public static final Color GRAPHVIEW_Background_vocal_4 = new Color(148,115,173);
	
	/**
	 * Alpha 100 of 255 makes this white roughly 39% opaque.
	 */
	public static final Color GRAPHVIEW_RectangleWhiteSemiTransparent = new Color(255,255,255,100);
	public static final Font GRAPHVIEW_VocalRangeInfoFont = new java.awt.Font("Dialog", Font.BOLD, 15);
	public static final Font GRAPHVIEW_VocalRangeInfoSmallFont = new java.awt.Font("Dialog", Font.BOLD, 13);

	//полоска внутри доступного для пользователя диапазона

	public static final Color GRAPHVIEW_VocalRange_RangeLine = new Color(0,128,255);
	
	public static final Color GRAPHVIEW_VocalRange_StandartVocalRange = new Color(198,198,198);
	public static final Color GRAPHVIEW_VocalRange_StandartVocalRangeSelected = new Color(255,41,41);

	//цвет фона рулетки
	public static final Color RulerBackgroundColor = new Color(60, 78, 126); 

	public static final Color  RulerDashColor = new Color(167,167,167); //цвет пунктира рулетки

	public static final Color  RulerBarPartLineColor = Color.white; //разделительная линия между долями такта

	/**
	 * This is the only entry of the dash array, so dashes and gaps are both this length.
	 */
	public static final float  RulerDashWidth = 3;

	public static final Font RulerTextFont = new java.awt.Font("Dialog", Font.PLAIN, 10); // подписи долей

	/**
	 * This fill colour is what the ruler's yellow images are named after.
	 */
	public static final Color RulerItemActiveColor = Color.yellow; //активная нота рулетки

	public static final Color RulerItemActiveTextColor = Color.black; //цвет шрифта активной ноты рулетки
}
