/*
 * Serves the settings page and its form fragments, reading and writing two values on the
 * controller reached through the serial service: its identifier and its operation mode. Each read
 * or write handler builds a plot DTO aimed at the service's selected id and comm port, sends it,
 * and turns an ERROR reply, a missing acknowledgement or any exception into a global error on the
 * BindingResult. When the exception message mentions a timeout, it also sets a timeout flag. The
 * three operation-mode forms share one read helper and one write helper, and each mode write
 * handler differs only in how it encodes the value string before the helper sends it.
 */
package com.allatra.java.automationsystem.controller;

import static com.allatra.java.automationsystem.constants.MpPlotConstants.SETTINGS_NEW_IDENTIFIER_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SETTINGS_OPERATION_MODE_OP;

import com.allatra.java.automationsystem.dto.MpPlotDto;
import com.allatra.java.automationsystem.dto.MpReadPlotDto;
import com.allatra.java.automationsystem.dto.MpWritePlotDto;
import com.allatra.java.automationsystem.enumeration.MpNumberType;
import com.allatra.java.automationsystem.enumeration.MpOperation;
import com.allatra.java.automationsystem.enumeration.MpOperationMode;
import com.allatra.java.automationsystem.formdata.MpControllerIdFormData;
import com.allatra.java.automationsystem.formdata.MpOperationModeSuperUserFormData;
import com.allatra.java.automationsystem.formdata.MpOperationModeUser1FormData;
import com.allatra.java.automationsystem.formdata.MpOperationModeUser2FormData;
import com.allatra.java.automationsystem.service.MpSerialService;
import com.allatra.java.automationsystem.util.MpPlotUtils;

import jakarta.validation.Valid;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;

@Controller
public class MpSettingsController
{
    /**
     * Used both as a model attribute name and as the substring looked for in exception messages to
     * flag a timeout.
     */
    private static final String TIMEOUT = "timeout";
    private static final String SUCCESS = "success";
    private static final String EXCEPTION = "Exception: ";
    private static final String ERROR_CODE = "Error code ";

    /**
     * View names that render a single named fragment of the settings template, so the POST
     * handlers return only the part of the page that changed.
     */
    private static final String FRAGMENTS_SETTINGS_FRAGMENTS_OPERATION_MODE_USER1 = "fragments/settings/fragments :: operationModeUser1";
    private static final String FRAGMENTS_SETTINGS_FRAGMENTS_OPERATION_MODE_USER2 = "fragments/settings/fragments :: operationModeUser2";
    private static final String FRAGMENTS_SETTINGS_FRAGMENTS_OPERATION_MODE_SUPER_USER = "fragments/settings/fragments :: operationModeSuperUser";
    private static final String FRAGMENTS_SETTINGS_FRAGMENTS_NEW_IDENTIFIER = "fragments/settings/fragments :: newIdentifier";

    private static final Logger logger = LoggerFactory.getLogger(MpSettingsController.class);

    /**
     * Holds the selected comm port and controller id that the handlers read; an acknowledged
     * identifier write also changes the selected id.
     */
    @Autowired
    private MpSerialService serialService;

    /**
     * The four model attributes give the page's four forms their backing objects; without a
     * selected comm port there is nothing to talk to, so the request is redirected to the root
     * page.
     */
    @GetMapping("/settings")
    public String settings(@ModelAttribute("formData1") final MpControllerIdFormData formData1, @ModelAttribute("formData2") final MpOperationModeUser1FormData formData2,
            @ModelAttribute("formData3") final MpOperationModeUser2FormData formData3, @ModelAttribute("formData4") final MpOperationModeSuperUserFormData formData4,
            final BindingResult result, final Model model)
    {
        if (serialService.getSelectedCommPort() == null)
        {
            return "redirect:/";
        }

        model.addAttribute("commPortDesc", serialService.getSelectedCommPort().getDescriptivePortName());
        model.addAttribute("commPortName", serialService.getSelectedCommPort().getSystemPortName());
        // Starts as false so the page shows no write result until a write handler sets it.
        model.addAttribute(SUCCESS, false);

        return "settings";
    }

    @PostMapping(value = "/settings/controller/saveNewIdentifier", params = "operation=READ")
    public String settingsReadNewIdentifier(@ModelAttribute("formData1") final MpControllerIdFormData formData, final BindingResult result, final Model model)
    {
        if (result.getErrorCount() == 0)
        {
            final MpReadPlotDto dto = new MpReadPlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(SETTINGS_NEW_IDENTIFIER_OP);
            dto.setNumberType(MpNumberType.INT);

            try
            {
                final MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);

                if (plotDto.getOp() != MpOperation.ERROR)
                {
                    // A non-numeric reply makes parseInt throw NumberFormatException, which the
                    // catch below reports like any other failure.
                    formData.setValue(Integer.parseInt(plotDto.getVal()));
                }
                else if (result.getErrorCount() == 0)
                {
                    result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
                }
            }
            catch (final Exception e)
            {
                logger.error(e.getLocalizedMessage(), e);

                if (result.getErrorCount() == 0)
                {
                    result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
                }

                // StringUtils.contains returns false for a null message, so an exception without a
                // message never sets the flag.
                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }

        return FRAGMENTS_SETTINGS_FRAGMENTS_NEW_IDENTIFIER;
    }

    /**
     * Writes the new identifier after bean validation; on a validation error nothing is sent and
     * success ends up false.
     */
    @PostMapping(value = "/settings/controller/saveNewIdentifier", params = "operation=WRITE")
    public String settingsWriteNewIdentifier(@ModelAttribute("formData1") @Valid final MpControllerIdFormData formData, final BindingResult result, final Model model)
    {
        if (result.getErrorCount() == 0)
        {
            final MpWritePlotDto dto = new MpWritePlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(SETTINGS_NEW_IDENTIFIER_OP);
            dto.setVal(String.valueOf(formData.getValue()));
            dto.setNumberType(MpNumberType.INT);

            try
            {
                final MpPlotDto plotDto = serialService.write(serialService.getSelectedCommPort(), dto);

                // Only an acknowledged write changes the selected id, so later requests address
                // the controller under its new identifier; a rejected write keeps the old id.
                if (MpPlotUtils.isAck(plotDto))
                {
                    // The id kept is element 0 of the four-byte array built from the same decimal
                    // string that was sent.
                    serialService.setSelectedId(MpPlotUtils.get4ByteArrayFromInt(dto.getVal())[0]);
                }
                else if (result.getErrorCount() == 0)
                {
                    result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
                }
            }
            catch (final Exception e)
            {
                logger.error(e.getLocalizedMessage(), e);

                if (result.getErrorCount() == 0)
                {
                    result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
                }

                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }

        // True only when validation, the write and the acknowledgement all passed.
        model.addAttribute(SUCCESS, result.getErrorCount() == 0);

        return FRAGMENTS_SETTINGS_FRAGMENTS_NEW_IDENTIFIER;
    }

    @PostMapping(value = "/settings/workMode/saveOperationModeUser1", params = "operation=READ")
    public String settingsReadOperationModeUser1(@ModelAttribute("formData2") final MpOperationModeUser1FormData formData, final BindingResult result, final Model model)
    {
        return settingsReadOperationMode(formData, result, model, FRAGMENTS_SETTINGS_FRAGMENTS_OPERATION_MODE_USER1);
    }


    @PostMapping(value = "/settings/workMode/saveOperationModeUser2", params = "operation=READ")
    public String settingsReadOperationModeUser2(@ModelAttribute("formData3") final MpOperationModeUser2FormData formData, final BindingResult result, final Model model)
    {
        return settingsReadOperationMode(formData, result, model, FRAGMENTS_SETTINGS_FRAGMENTS_OPERATION_MODE_USER2);
    }

    @PostMapping(value = "/settings/workMode/saveOperationModeSuperUser", params = "operation=READ")
    public String settingsReadOperationModeSuperUser(@ModelAttribute("formData4") final MpOperationModeSuperUserFormData formData, final BindingResult result, final Model model)
    {
        return settingsReadOperationMode(formData, result, model, FRAGMENTS_SETTINGS_FRAGMENTS_OPERATION_MODE_SUPER_USER);
    }

    /**
     * The three mode forms are passed in as MpOperationModeUser1FormData, so the User2 and
     * super-user form classes must be assignable to it for these calls to compile. The mode
     * variable is read as HEX and the reply code is mapped back to an MpOperationMode with
     * valueOfCode.
     */
    private String settingsReadOperationMode(final MpOperationModeUser1FormData formData, final BindingResult result, final Model model, final String fragments)
    {
        if (result.getErrorCount() == 0)
        {
            final MpReadPlotDto dto = new MpReadPlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(SETTINGS_OPERATION_MODE_OP);
            dto.setNumberType(MpNumberType.HEX);

            try
            {
                final MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);

                if (plotDto.getOp() != MpOperation.ERROR)
                {
                    formData.setValue(MpOperationMode.valueOfCode(plotDto.getVal()));
                }
                else if (result.getErrorCount() == 0)
                {
                    result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
                }
            }
            catch (final Exception e)
            {
                logger.error(e.getLocalizedMessage(), e);

                if (result.getErrorCount() == 0)
                {
                    result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
                }

                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }

        return fragments;
    }

    /**
     * When validation failed, null is passed as the value; the helper sees the errors, sends
     * nothing and sets success to false. Otherwise the mode's code is sent unchanged.
     */
    @PostMapping(value = "/settings/workMode/saveOperationModeUser1", params = "operation=WRITE")
    public String settingsWriteOperationModeUser1(@ModelAttribute("formData2") @Valid final MpOperationModeUser1FormData formData, final BindingResult result, final Model model)
    {
        if (result.getErrorCount() > 0)
        {
            return settingsWriteOperationMode(result, model, null, FRAGMENTS_SETTINGS_FRAGMENTS_OPERATION_MODE_USER1);
        }

        return settingsWriteOperationMode(result, model, formData.getValue().getCode(), FRAGMENTS_SETTINGS_FRAGMENTS_OPERATION_MODE_USER1);
    }

    @PostMapping(value = "/settings/workMode/saveOperationModeUser2", params = "operation=WRITE")
    public String settingsWriteOperationModeUser2(@ModelAttribute("formData3") @Valid final MpOperationModeUser2FormData formData, final BindingResult result, final Model model)
    {
        if (result.getErrorCount() > 0)
        {
            return settingsWriteOperationMode(result, model, null, FRAGMENTS_SETTINGS_FRAGMENTS_OPERATION_MODE_USER2);
        }

        // Keeps the first four characters of the mode code; three bytes derived from the
        // activation key follow as two hex digits each.
        String val = formData.getValue().getCode().substring(0, 4);

        // Pads the key with leading zeros to six characters, e.g. "ABC" becomes "000ABC"; a key of
        // six or more characters is left as it is.
        final String activationKey = StringUtils.leftPad(formData.getActivationKey(), 6, '0');

        // The key is parsed as hex into four bytes, then reversed and cut to its first three. From
        // [b0, b1, b2, b3] this keeps [b3, b2, b1], so b0 is dropped and the rest go out in
        // reverse order.
        byte[] bytes = MpPlotUtils.get4ByteArrayFromHex("0x" + activationKey);
        ArrayUtils.reverse(bytes);
        bytes = ArrayUtils.subarray(bytes, 0, 3);

        final StringBuilder sb = new StringBuilder();
        for (final byte b : bytes)
        {
            // %02X prints each byte as two uppercase hex digits and a negative byte as its
            // unsigned value, e.g. 10 as 0A and (byte) -1 as FF.
            sb.append(String.format("%02X", b));
        }
        val = val.concat(sb.toString());

        return settingsWriteOperationMode(result, model, val, FRAGMENTS_SETTINGS_FRAGMENTS_OPERATION_MODE_USER2);
    }

    @PostMapping(value = "/settings/workMode/saveOperationModeSuperUser", params = "operation=WRITE")
    public String settingsWriteOperationModeSuperUser(@ModelAttribute("formData4") @Valid final MpOperationModeSuperUserFormData formData, final BindingResult result, final Model model)
    {
        if (result.getErrorCount() > 0)
        {
            return settingsWriteOperationMode(result, model, null, FRAGMENTS_SETTINGS_FRAGMENTS_OPERATION_MODE_SUPER_USER);
        }

        // Same four-character prefix as the User2 write, followed by three bytes of the PIN.
        String val = formData.getValue().getCode().substring(0, 4);

        // Unlike the activation key, the PIN bytes are not reversed: the first three bytes of the
        // four-byte array are kept in their original order.
        byte[] bytes = MpPlotUtils.get4ByteArrayFromInt(formData.getPin().toString());
        bytes = ArrayUtils.subarray(bytes, 0, 3);

        final StringBuilder sb = new StringBuilder();
        for (final byte b : bytes)
        {
            sb.append(String.format("%02X", b));
        }
        val = val.concat(sb.toString());

        return settingsWriteOperationMode(result, model, val, FRAGMENTS_SETTINGS_FRAGMENTS_OPERATION_MODE_SUPER_USER);
    }

    /**
     * Sends the prepared value as a HEX write of the mode variable. Any error already on the
     * result, including the caller's validation errors, skips the write, which is why callers may
     * pass null. A reply that is not an acknowledgement becomes an error-code message.
     */
    public String settingsWriteOperationMode(final BindingResult result, final Model model, final String val, final String fragments)
    {
        if (result.getErrorCount() == 0)
        {
            final MpWritePlotDto dto = new MpWritePlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(SETTINGS_OPERATION_MODE_OP);
            dto.setVal(val);
            dto.setNumberType(MpNumberType.HEX);

            try
            {
                final MpPlotDto plotDto = serialService.write(serialService.getSelectedCommPort(), dto);

                if (!MpPlotUtils.isAck(plotDto) && result.getErrorCount() == 0)
                {
                    result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
                }
            }
            catch (final Exception e)
            {
                logger.error(e.getLocalizedMessage(), e);

                if (result.getErrorCount() == 0)
                {
                    result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
                }

                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }

        // Set on every path, so the fragment always knows whether this write succeeded.
        model.addAttribute(SUCCESS, result.getErrorCount() == 0);

        return fragments;
    }
}
