/*
 * Serves the motor settings page and reads or writes four motor parameters (type, normal current,
 * inductance and resistance) on the device selected in MpSerialService. Each parameter has one
 * POST URL with two handlers, and the operation request parameter picks between them. READ sends
 * an MpReadPlotDto and copies the returned value into the form data. WRITE sends the validated
 * form value in an MpWritePlotDto and checks that the device acknowledged it. Both record a device
 * error code or an exception as a single global error in the BindingResult, then return only that
 * parameter's template fragment. Every handler relies on the port and device id already chosen in
 * the shared serial service.
 */
package com.allatra.java.automationsystem.controller;

import static com.allatra.java.automationsystem.constants.MpPlotConstants.MOTOR_INDUCTANCE_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.MOTOR_NORMAL_CURRENT_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.MOTOR_RESISTANCE_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.MOTOR_TYPE_OP;

import com.allatra.java.automationsystem.dto.MpPlotDto;
import com.allatra.java.automationsystem.dto.MpReadPlotDto;
import com.allatra.java.automationsystem.dto.MpWritePlotDto;
import com.allatra.java.automationsystem.enumeration.MpNumberType;
import com.allatra.java.automationsystem.enumeration.MpOperation;
import com.allatra.java.automationsystem.formdata.MpInductanceFormData;
import com.allatra.java.automationsystem.formdata.MpMotorTypeFormData;
import com.allatra.java.automationsystem.formdata.MpNormalCurrentFormData;
import com.allatra.java.automationsystem.formdata.MpResistanceFormData;
import com.allatra.java.automationsystem.service.MpSerialService;
import com.allatra.java.automationsystem.util.MpCsvUtils;
import com.allatra.java.automationsystem.util.MpPlotUtils;

import jakarta.validation.Valid;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.FileCopyUtils;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;

@Controller
public class MpMotorController {
    /**
     * Model attribute key, and also the text searched for in exception messages to set that
     * attribute's flag.
     */
    private static final String TIMEOUT = "timeout";
    private static final String SUCCESS = "success";
    /**
     * Prefixes for the one global error message shown in a fragment: EXCEPTION is followed by the
     * exception's localized message, ERROR_CODE by the code MpPlotUtils extracts from an error
     * reply.
     */
    private static final String EXCEPTION = "Exception: ";
    private static final String ERROR_CODE = "Error code ";

    /**
     * View names in template-fragment form ("template :: fragment"), so POST handlers render one
     * section of the general motor template instead of the whole page.
     */
    private static final String FRAGMENTS_MOTOR_GENERAL_RESISTANCE = "fragments/motor/general :: resistance";
    private static final String FRAGMENTS_MOTOR_GENERAL_INDUCTANCE = "fragments/motor/general :: inductance";
    private static final String FRAGMENTS_MOTOR_GENERAL_NORMAL_CURRENT = "fragments/motor/general :: normalCurrent";
    private static final String FRAGMENTS_MOTOR_GENERAL_MOTOR_TYPE = "fragments/motor/general :: motorType";

    private static final Logger logger = LoggerFactory.getLogger(MpMotorController.class);
    /**
     * Shared service that holds the selected comm port and device id and performs the serial
     * read/write exchanges used by every handler here.
     */
    @Autowired
    private MpSerialService serialService;

    /**
     * CSV table of motors from the classpath, read again on every GET of the motor page.
     */
    @Value("classpath:motors.csv")
    private Resource motors;

    /**
     * Full-page GET; the form data is bound from query parameters only to give the template a
     * formData object for the motor-type form.
     */
    @GetMapping("/motor")
    public String motor(@ModelAttribute("formData") MpMotorTypeFormData formData, BindingResult result, Model model) {
        // Without a selected port the calls below would dereference null, so the user is sent back
        // to the start page to choose one first.
        if (serialService.getSelectedCommPort() == null) {
            return "redirect:/";
        }
        model.addAttribute("commPortDesc", serialService.getSelectedCommPort().getDescriptivePortName());
        model.addAttribute("commPortName", serialService.getSelectedCommPort().getSystemPortName());
        // The page starts with success false so no success message shows before any write has
        // happened.
        model.addAttribute(SUCCESS, false);
        // The stream is decoded as UTF-8 and closed by try-with-resources; the whole file is
        // copied into one string, which MpCsvUtils turns into the rows put under "table".
        try (Reader reader = new InputStreamReader(motors.getInputStream(), StandardCharsets.UTF_8)) {
            model.addAttribute("table", MpCsvUtils.csvToList(FileCopyUtils.copyToString(reader)));
        } catch (IOException e) {
            // A missing or unreadable motors.csv is rethrown unchecked, so the request fails
            // instead of rendering a page without the table.
            throw new UncheckedIOException(e);
        }
        return "motor";
    }

    /**
     * Same URL as the WRITE handler; Spring picks this one only when the request carries
     * operation=READ.
     */
    @PostMapping(value = "/motor/general/saveMotorType", params = "operation=READ")
    public String motorReadMotorType(@ModelAttribute("formData") MpMotorTypeFormData formData, BindingResult result, Model model) {
        // This form has no @Valid, so only binding errors (e.g. non-numeric text) can be present;
        // any such error skips the device call.
        if (result.getErrorCount() == 0) {
            MpReadPlotDto dto = new MpReadPlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(MOTOR_TYPE_OP);
            dto.setNumberType(MpNumberType.INT);
            try {
                // Reads the motor type variable as an INT from the selected port and device id;
                // read failures and timeouts arrive as exceptions caught below.
                MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
                // A reply whose op is ERROR carries an error code instead of a value; any other
                // reply's value is parsed as an int, and a non-numeric value throws
                // NumberFormatException, which the catch turns into an "Exception: " message.
                if (plotDto.getOp() != MpOperation.ERROR) {
                    formData.setValue(Integer.parseInt(plotDto.getVal()));
                } else if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
                }
            } catch (Exception e) {
                // Any failure, whether serial, parsing or from the service, is logged with its
                // stack trace and reported to the user instead of propagating out of the handler.
                logger.error(e.getLocalizedMessage(), e);
                if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
                }
                // StringUtils.contains returns false for a null message, so the timeout flag is
                // true only when the exception text includes "timeout".
                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }
        // The read handler never sets "success", so the fragment renders without a success marker
        // after a read.
        return FRAGMENTS_MOTOR_GENERAL_MOTOR_TYPE;
    }

    @PostMapping(value = "/motor/general/saveMotorType", params = "operation=WRITE")
    public String motorWriteMotorType(@ModelAttribute("formData") @Valid MpMotorTypeFormData formData, BindingResult result, Model model) {
        // Invalid input never reaches the device; for example a value that fails its constraint
        // leaves one field error, no write is sent, and success is false.
        if (result.getErrorCount() == 0) {
            MpWritePlotDto dto = new MpWritePlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(MOTOR_TYPE_OP);
            // The form value is sent as text in String.valueOf form, tagged with INT so the
            // service knows how to encode it.
            dto.setVal(String.valueOf(formData.getValue()));
            dto.setNumberType(MpNumberType.INT);
            try {
                MpPlotDto plotDto = serialService.write(serialService.getSelectedCommPort(), dto);
                // Any reply that MpPlotUtils does not treat as an acknowledgement, including an
                // ERROR reply, is reported with the code extracted from it.
                if (!MpPlotUtils.isAck(plotDto) && result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
                }
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
                if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
                }
                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }
        // Success is true only when validation passed, the write did not throw and the device
        // acknowledged it.
        model.addAttribute(SUCCESS, result.getErrorCount() == 0);
        return FRAGMENTS_MOTOR_GENERAL_MOTOR_TYPE;
    }

    /**
     * Same read pattern as motor type, but the value is a FLOAT parsed with Double.parseDouble
     * into the normal-current form.
     */
    @PostMapping(value = "/motor/general/saveNormalCurrent", params = "operation=READ")
    public String motorReadNormalCurrent(@ModelAttribute("formData") MpNormalCurrentFormData formData, BindingResult result, Model model) {
        if (result.getErrorCount() == 0) {
            MpReadPlotDto dto = new MpReadPlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(MOTOR_NORMAL_CURRENT_OP);
            dto.setNumberType(MpNumberType.FLOAT);
            try {
                MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
                if (plotDto.getOp() != MpOperation.ERROR) {
                    formData.setValue(Double.parseDouble(plotDto.getVal()));
                } else if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
                }
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
                if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
                }
                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }
        return FRAGMENTS_MOTOR_GENERAL_NORMAL_CURRENT;
    }

    /**
     * Same write pattern as motor type, with the validated value sent as FLOAT text.
     */
    @PostMapping(value = "/motor/general/saveNormalCurrent", params = "operation=WRITE")
    public String motorWriteNormalCurrent(@ModelAttribute("formData") @Valid MpNormalCurrentFormData formData, BindingResult result, Model model) {
        if (result.getErrorCount() == 0) {
            MpWritePlotDto dto = new MpWritePlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(MOTOR_NORMAL_CURRENT_OP);
            dto.setVal(String.valueOf(formData.getValue()));
            dto.setNumberType(MpNumberType.FLOAT);
            try {
                MpPlotDto plotDto = serialService.write(serialService.getSelectedCommPort(), dto);
                if (!MpPlotUtils.isAck(plotDto) && result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
                }
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
                if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
                }
                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }
        model.addAttribute(SUCCESS, result.getErrorCount() == 0);
        return FRAGMENTS_MOTOR_GENERAL_NORMAL_CURRENT;
    }

    /**
     * Reads the inductance variable as FLOAT; a reply value that Double.parseDouble rejects
     * becomes an "Exception: " error.
     */
    @PostMapping(value = "/motor/general/saveInductance", params = "operation=READ")
    public String motorReadInductance(@ModelAttribute("formData") MpInductanceFormData formData, BindingResult result, Model model) {
        if (result.getErrorCount() == 0) {
            MpReadPlotDto dto = new MpReadPlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(MOTOR_INDUCTANCE_OP);
            dto.setNumberType(MpNumberType.FLOAT);
            try {
                MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
                if (plotDto.getOp() != MpOperation.ERROR) {
                    formData.setValue(Double.parseDouble(plotDto.getVal()));
                } else if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
                }
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
                if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
                }
                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }
        return FRAGMENTS_MOTOR_GENERAL_INDUCTANCE;
    }

    /**
     * Writes the validated inductance as FLOAT text and reports the acknowledgement outcome
     * through "success".
     */
    @PostMapping(value = "/motor/general/saveInductance", params = "operation=WRITE")
    public String motorWriteInductance(@ModelAttribute("formData") @Valid MpInductanceFormData formData, BindingResult result, Model model) {
        if (result.getErrorCount() == 0) {
            MpWritePlotDto dto = new MpWritePlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(MOTOR_INDUCTANCE_OP);
            dto.setVal(String.valueOf(formData.getValue()));
            dto.setNumberType(MpNumberType.FLOAT);
            try {
                MpPlotDto plotDto = serialService.write(serialService.getSelectedCommPort(), dto);
                if (!MpPlotUtils.isAck(plotDto) && result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
                }
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
                if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
                }
                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }
        model.addAttribute(SUCCESS, result.getErrorCount() == 0);
        return FRAGMENTS_MOTOR_GENERAL_INDUCTANCE;
    }

    /**
     * Reads the resistance variable as FLOAT into the resistance form, reporting device errors or
     * exceptions like the other reads.
     */
    @PostMapping(value = "/motor/general/saveResistance", params = "operation=READ")
    public String motorReadResistance(@ModelAttribute("formData") MpResistanceFormData formData, BindingResult result, Model model) {
        if (result.getErrorCount() == 0) {
            MpReadPlotDto dto = new MpReadPlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(MOTOR_RESISTANCE_OP);
            dto.setNumberType(MpNumberType.FLOAT);
            try {
                MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
                if (plotDto.getOp() != MpOperation.ERROR) {
                    formData.setValue(Double.parseDouble(plotDto.getVal()));
                } else if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
                }
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
                if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
                }
                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }
        return FRAGMENTS_MOTOR_GENERAL_RESISTANCE;
    }

    /**
     * Writes the validated resistance as FLOAT text; validation errors skip the serial call and
     * leave success false.
     */
    @PostMapping(value = "/motor/general/saveResistance", params = "operation=WRITE")
    public String motorWriteResistance(@ModelAttribute("formData") @Valid MpResistanceFormData formData, BindingResult result, Model model) {
        if (result.getErrorCount() == 0) {
            MpWritePlotDto dto = new MpWritePlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(MOTOR_RESISTANCE_OP);
            dto.setVal(String.valueOf(formData.getValue()));
            dto.setNumberType(MpNumberType.FLOAT);
            try {
                MpPlotDto plotDto = serialService.write(serialService.getSelectedCommPort(), dto);
                if (!MpPlotUtils.isAck(plotDto) && result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
                }
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
                if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
                }
                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }
        model.addAttribute(SUCCESS, result.getErrorCount() == 0);
        return FRAGMENTS_MOTOR_GENERAL_RESISTANCE;
    }
}
