/*
 * Serializable pair of questionnaire content and code, both non-null strings.
 */
package com.lormevio.app_mine.bean

import java.io.Serializable

data class QuestionnaireBean(
        //问卷配置
        val questionnaireContent: String,
        //问卷编号
        val questionnaireCode: String
) : Serializable
