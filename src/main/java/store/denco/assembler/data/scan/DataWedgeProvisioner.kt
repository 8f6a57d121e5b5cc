package store.denco.assembler.data.scan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

/**
 * Создаёт в Zebra DataWedge профиль `DENCO WMS` (`CREATE_IF_NOT_EXIST`) для всех активностей
 * приложения с плагинами BARCODE, INTENT (действие `store.denco.assembler.SCAN`) и KEYSTROKE.
 *
 * Ошибка отправки SET_CONFIG не роняет процесс: она логируется и отражается в [lastOutcome].
 */
object DataWedgeProvisioner {

    /** Ставится, если broadcast SET_CONFIG отправить не удалось. */
    const val OUTCOME_NOT_SENT = "NOT_SENT"
    private const val ACTION_API = "com.symbol.datawedge.api.ACTION"

    private const val EXTRA_SET_CONFIG = "com.symbol.datawedge.api.SET_CONFIG"

    const val PROFILE_NAME = "DENCO WMS"
    private const val DATAWEDGE_PACKAGE = "com.symbol.datawedge"
    /** Идентификатор, который несёт наша SET_CONFIG-команда. DataWedge в результате его эхом
     *  отдаёт обратно, так что широковещательная слушалка может понять, что именно обработала. */
    const val COMMAND_IDENTIFIER = "DENCO_PROVISION"
    /** Ответ от DataWedge ещё не получен. */
    const val OUTCOME_NO_ANSWER = "NO_ANSWER"
    private const val TAG = "DataWedgeProvision"

    /** Последний известный итог настройки профиля. */
    @Volatile var lastOutcome: String = OUTCOME_NO_ANSWER
        private set

    fun provision(context: Context) {
        lastOutcome = OUTCOME_NO_ANSWER
        runCatching {
            context.sendBroadcast(buildSetConfigIntent(context.packageName))
        }.onFailure {
            lastOutcome = OUTCOME_NOT_SENT
            Log.w(TAG, "DataWedge profile provisioning skipped", it)
        }
    }

    /**
     * Разбирает широковещательный результат команды DataWedge. Возвращает false, если в интенте нет
     * идентификатора команды, иначе true; итог записывается в [lastOutcome] только для нашей команды.
     */
    fun consumeResult(intent: Intent): Boolean {
        val ident = intent.getStringExtra("COMMAND_IDENTIFIER") ?: return false
        if (ident != COMMAND_IDENTIFIER) return true  // результат чужой команды
        val result = intent.getStringExtra("RESULT") ?: "UNKNOWN"
        val code = intent.getBundleExtra("RESULT_INFO")?.getString("RESULT_CODE")
        lastOutcome = if (code.isNullOrBlank()) result else "$result: $code"
        Log.i(TAG, "DataWedge ${intent.getStringExtra("COMMAND")} -> $lastOutcome")
        return true
    }

    fun buildSetConfigIntent(appPackage: String): Intent {
        val barcode = Bundle().apply {
            putString("scanner_input_enabled", "true")
        }
        val intentPlugin = Bundle().apply {
            putString("intent_output_enabled", "true")
            putString("intent_action", "store.denco.assembler.SCAN")
            putString("intent_category", "")
            putInt("intent_delivery", 2)
        }
        val keystrokePlugin = Bundle().apply {
            putString("keystroke_output_enabled", "true")
        }

        val app = Bundle().apply {
            putString("PACKAGE_NAME", appPackage)
            putStringArray("ACTIVITY_LIST", arrayOf("*"))
        }
        val profile = Bundle().apply {
            putString("PROFILE_NAME", PROFILE_NAME)
            putString("PROFILE_ENABLED", "true")
            putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST")
            putParcelableArrayList("PLUGIN_CONFIG", arrayListOf(
                plugin("BARCODE", barcode),
                plugin("INTENT", intentPlugin),
                plugin("KEYSTROKE", keystrokePlugin)
            ))
            putParcelableArray("APP_LIST", arrayOf(app))
        }
        return Intent(ACTION_API).apply {
            setPackage(DATAWEDGE_PACKAGE)
            putExtra(EXTRA_SET_CONFIG, profile)
            putExtra("SEND_RESULT", "LAST_RESULT")
            putExtra("COMMAND_IDENTIFIER", COMMAND_IDENTIFIER)
        }
    }

    private fun plugin(name: String, params: Bundle): Bundle = Bundle().apply {
        putString("PLUGIN_NAME", name)
        putBundle("PARAM_LIST", params)
    }

}
