/*
 * Spring MVC controller for a web page that reads and writes movement settings over the selected
 * serial port, one page fragment per setting. Each POST handler fills a read or write request DTO
 * with the selected id, a variable code from the plot constants and, for writes, the value as
 * text, then passes it to the serial service along with the selected port. A reply whose operation
 * is ERROR, or a write reply that MpPlotUtils.isAck rejects, becomes one global error on the
 * BindingResult, and so does any thrown exception. A timeout flag and a success flag go into the
 * model for the returned fragment. The port and id live in the service and are read fresh on every
 * request, so the selection made elsewhere decides which target every handler talks to.
 */
package com.allatra.java.automationsystem.controller;

import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_ACCELERATION_STEPS_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_DECELERATION_STEPS_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_FC1_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_FC2_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_HOME_1_CHECK_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_HOME_1_STEPS_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_HOME_1_STEPS_RAMP_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_HOME_2_CHECK_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_HOME_2_STEPS_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_HOME_2_STEPS_RAMP_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_HOME_CHECK_FALSE;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_HOME_CHECK_TRUE;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_MOTOR_CURRENT_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_MOTOR_STATUS_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_MOVEMENT_CONTINUOUS_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_MOVEMENT_START;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_MOVEMENT_STEPS_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_MOVEMENT_STOP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_POSITION_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_SPEED_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.SERIAL_TRACK_OP;

import com.allatra.java.automationsystem.dto.MpPlotDto;
import com.allatra.java.automationsystem.dto.MpReadPlotDto;
import com.allatra.java.automationsystem.dto.MpWritePlotDto;
import com.allatra.java.automationsystem.enumeration.MpFc1Detection;
import com.allatra.java.automationsystem.enumeration.MpFc2Detection;
import com.allatra.java.automationsystem.enumeration.MpMovementType;
import com.allatra.java.automationsystem.enumeration.MpNumberType;
import com.allatra.java.automationsystem.enumeration.MpOperation;
import com.allatra.java.automationsystem.enumeration.MpTrack;
import com.allatra.java.automationsystem.formdata.MpAccelerationFormData;
import com.allatra.java.automationsystem.formdata.MpMotorCurrentFormData;
import com.allatra.java.automationsystem.formdata.MpMotorStatusFormData;
import com.allatra.java.automationsystem.formdata.MpMovementFormData;
import com.allatra.java.automationsystem.formdata.MpOpenLoopFc1FormData;
import com.allatra.java.automationsystem.formdata.MpOpenLoopFc2FormData;
import com.allatra.java.automationsystem.formdata.MpOpenLoopHomeFormData;
import com.allatra.java.automationsystem.formdata.MpOpenLoopPositionFormData;
import com.allatra.java.automationsystem.formdata.MpOpenLoopSpeedFormData;
import com.allatra.java.automationsystem.formdata.MpTrackFormData;
import com.allatra.java.automationsystem.service.MpSerialService;
import com.allatra.java.automationsystem.util.MpPlotUtils;

import jakarta.validation.Valid;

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
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Holds no per-request state of its own; only the injected service and static constants are shared
 * between requests, and every handler asks the service for the port and id each time it runs.
 */
@Controller
public class MpSerialController {

  /**
   * Used twice: as the model attribute name that marks a timeout failure, and as the
   * case-sensitive substring searched for in exception messages. Renaming it changes both uses.
   */
  private static final String TIMEOUT = "timeout";
  /**
   * Model attribute that is true when the BindingResult has no errors at the end of the call.
   * Every write handler sets it, but among the read handlers only the track read does.
   */
  private static final String SUCCESS = "success";
  /**
   * Prefix for the global error added when a serial call throws; the exception's localized message
   * follows it.
   */
  private static final String EXCEPTION = "Exception: ";
  /**
   * Prefix for the global error added when a reply is ERROR or not acknowledged; the code
   * MpPlotUtils extracts from that reply follows it.
   */
  private static final String ERROR_CODE = "Error code ";

  /**
   * Thymeleaf fragment view names: the part after :: selects one fragment of the serial movement
   * template, so each POST re-renders only the markup for the form it handled.
   */
  private static final String FRAGMENTS_SERIAL_MOVEMENT_HOME2 = "fragments/serial/movement :: home2";
  private static final String FRAGMENTS_SERIAL_MOVEMENT_HOME1 = "fragments/serial/movement :: home1";
  private static final String FRAGMENTS_SERIAL_MOVEMENT_POSITION =
      "fragments/serial/movement :: position";
  private static final String FRAGMENTS_SERIAL_MOVEMENT_SPEED =
      "fragments/serial/movement :: speed";
  private static final String FRAGMENTS_SERIAL_MOVEMENT_DECELERATION_STEPS =
      "fragments/serial/movement :: decelerationSteps";
  private static final String FRAGMENTS_SERIAL_MOVEMENT_ACCELERATION_STEPS =
      "fragments/serial/movement :: accelerationSteps";
  private static final String FRAGMENTS_SERIAL_MOVEMENT_MOTOR_STATUS =
      "fragments/serial/movement :: motorStatus";
  private static final String FRAGMENTS_SERIAL_MOVEMENT_START_STOP =
      "fragments/serial/movement :: startStop";
  private static final String FRAGMENTS_SERIAL_MOVEMENT_TRACK = "fragments/serial/movement :: track";

  /**
   * Static so the public static motor current helpers can log without a controller instance.
   */
  private static final Logger logger = LoggerFactory.getLogger(MpSerialController.class);
  /**
   * Source of the selected port and id for every handler, and the only channel through which
   * requests reach the serial line.
   */
  @Autowired
  private MpSerialService serialService;

  /**
   * Renders the full page and gives each fragment an empty form object under the name its POST
   * handler binds, formData1 to formData12. Spring attaches the BindingResult only to the
   * attribute right before it, formData12. Success starts false so no success message is shown on
   * first load.
   */
  @GetMapping("/serial")
  public String serial(@ModelAttribute("formData1") MpMovementFormData formData1,
      @ModelAttribute("formData2") MpMotorStatusFormData formData2,
      @ModelAttribute("formData3") MpAccelerationFormData formData3,
      @ModelAttribute("formData4") MpAccelerationFormData formData4,
      @ModelAttribute("formData5") MpOpenLoopSpeedFormData formData5,
      @ModelAttribute("formData6") MpOpenLoopPositionFormData formData6,
      @ModelAttribute("formData7") MpOpenLoopHomeFormData formData7,
      @ModelAttribute("formData8") MpOpenLoopHomeFormData formData8,
      @ModelAttribute("formData9") MpTrackFormData formData9,
      @ModelAttribute("formData10") MpOpenLoopFc1FormData formData10,
      @ModelAttribute("formData11") MpOpenLoopFc2FormData formData11,
      @ModelAttribute("formData12") MpMotorCurrentFormData formData12, BindingResult result,
      Model model) {

    // With no port selected there is nothing to show, so the browser is sent back to the root
    // page.
    if (serialService.getSelectedCommPort() == null) {
      return "redirect:/";
    }
    // getSelectedCommPort is called again for each name; the null check above is what lets these
    // calls dereference it.
    model.addAttribute("commPortDesc", serialService.getSelectedCommPort().getDescriptivePortName());
    model.addAttribute("commPortName", serialService.getSelectedCommPort().getSystemPortName());
    model.addAttribute(SUCCESS, false);
    return "serial";
  }

  /**
   * Spring picks this method over ioStopMovement for the same URL when the request has
   * action=START. A single HEX write sets the START value on either the steps variable or the
   * continuous variable, depending on the form type.
   */
  @PostMapping(value = "/serial/movement/saveStartStop", params = "action=START")
  public String ioStartMovement(@ModelAttribute("formData1") @Valid MpMovementFormData formData,
      BindingResult result, @RequestParam(value = "action", required = true) String action,
      Model model) {
    // The result already holds any @Valid failures at this point, so a validation error skips the
    // serial write entirely.
    if (result.getErrorCount() == 0) {
      MpWritePlotDto dto = new MpWritePlotDto();
      dto.setId(serialService.getSelectedId());
      // Any type other than STEPS, including null, selects the continuous variable, since the
      // comparison is by identity.
      dto.setVariable(
          formData.getType() == MpMovementType.STEPS ? SERIAL_MOVEMENT_STEPS_OP : SERIAL_MOVEMENT_CONTINUOUS_OP);
      dto.setVal(SERIAL_MOVEMENT_START);
      dto.setNumberType(MpNumberType.HEX);
      try {
        MpPlotDto plotDto = serialService.write(serialService.getSelectedCommPort(), dto);
        // The errorCount guard keeps only the first error so the fragment shows one message.
        if (!MpPlotUtils.isAck(plotDto) && result.getErrorCount() == 0) {
          result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
        }
      } catch (Exception e) {
        logger.error(e.getLocalizedMessage(), e);
        if (result.getErrorCount() == 0) {
          result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
        }
        // StringUtils.contains returns false for a null message. For example, a message "read
        // timeout" sets the flag true, while "Timeout" with a capital T sets it false.
        model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
      }
    }
    // True only when validation passed, the reply was acknowledged and nothing threw.
    model.addAttribute(SUCCESS, result.getErrorCount() == 0);
    return FRAGMENTS_SERIAL_MOVEMENT_START_STOP;
  }

  /**
   * Stops both movement modes whatever type the form holds: STOP goes to the steps variable first,
   * then to the continuous variable. The second write runs even if the first failed; each helper
   * adds an error only while none exists, so the page shows the first failure.
   */
  @PostMapping(value = "/serial/movement/saveStartStop", params = "action=STOP")
  public String ioStopMovement(@ModelAttribute("formData1") @Valid MpMovementFormData formData,
      BindingResult result, @RequestParam(value = "action", required = true) String action,
      Model model) {
    if (result.getErrorCount() == 0) {
      ioStopMovementInner(result, SERIAL_MOVEMENT_STEPS_OP, model);
      ioStopMovementInner(result, SERIAL_MOVEMENT_CONTINUOUS_OP, model);
    }
    model.addAttribute(SUCCESS, result.getErrorCount() == 0);
    return FRAGMENTS_SERIAL_MOVEMENT_START_STOP;
  }

  /**
   * Writes STOP as HEX to one variable. Unlike the start path, it fails only when the reply's
   * operation is ERROR, so any other reply counts as stopped. Each throwing call overwrites the
   * timeout attribute, so the flag reflects the last call that threw.
   */
  private void ioStopMovementInner(BindingResult result, byte op, Model model) {
    MpWritePlotDto dto = new MpWritePlotDto();
    dto.setId(serialService.getSelectedId());
    dto.setVariable(op);
    dto.setVal(SERIAL_MOVEMENT_STOP);
    dto.setNumberType(MpNumberType.HEX);
    try {
      MpPlotDto plotDto = serialService.write(serialService.getSelectedCommPort(), dto);
      if (plotDto.getOp() == MpOperation.ERROR && result.getErrorCount() == 0) {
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

  @PostMapping("/serial/movement/saveMotorStatus")
  public String readMotorStatus(@ModelAttribute("formData2") MpMotorStatusFormData formData,
      BindingResult result, Model model) {
    if (result.getErrorCount() == 0) {
      MpReadPlotDto dto = new MpReadPlotDto();
      dto.setId(serialService.getSelectedId());
      dto.setVariable(SERIAL_MOTOR_STATUS_OP);
      try {
        MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
        if (plotDto.getOp() != MpOperation.ERROR) {
          readMotorStatusSet(formData, plotDto);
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
    return FRAGMENTS_SERIAL_MOVEMENT_MOTOR_STATUS;
  }

  /**
   * Needs at least four value bytes; a shorter reply leaves the form as submitted and adds no
   * error. A positive byte 0 means moving. Byte 1 sets at most one fault flag: 1 overcurrent, 2
   * short circuit, 3 open circuit, anything else none. Byte 2 equal to zero sets parametersOk, and
   * byte 3 equal to zero sets maxSpeed. Example: bytes 1, 2, 0, 5 give movement true, shortCircuit
   * true, parametersOk true and maxSpeed false.
   */
  private void readMotorStatusSet(MpMotorStatusFormData formData, MpPlotDto plotDto) {
    if (plotDto.getValBytes().length >= 4) {
      formData.setMovement(plotDto.getValBytes()[0] > 0);
      // All three fault flags are cleared first so a flag carried in from the submitted form never
      // survives when byte 1 reports a different fault or none.
      formData.setOvercurrent(false);
      formData.setShortCircuit(false);
      formData.setOpenCircuit(false);
      switch (plotDto.getValBytes()[1]) {
        case 1: {
          formData.setOvercurrent(true);
          break;
        }
        case 2: {
          formData.setShortCircuit(true);
          break;
        }
        case 3: {
          formData.setOpenCircuit(true);
          break;
        }
        default:
          break;
      }
      formData.setParametersOk(plotDto.getValBytes()[2] == 0);
      formData.setMaxSpeed(plotDto.getValBytes()[3] == 0);
    }
  }

  @PostMapping(value = "/serial/movement/saveAccelerationSteps", params = "operation=READ")
  public String ioReadAccelerationSteps(
      @ModelAttribute("formData3") MpAccelerationFormData formData, BindingResult result,
      Model model) {
    if (result.getErrorCount() == 0) {
      performRead(SERIAL_ACCELERATION_STEPS_OP, formData, result, model);
    }
    return FRAGMENTS_SERIAL_MOVEMENT_ACCELERATION_STEPS;
  }

  /**
   * Shared by the acceleration and deceleration reads. It sends a read for the given variable
   * without setting a number type and parses the reply text as a decimal int into the form. For
   * example, a reply value "250" sets the form value to 250. A non-numeric reply throws
   * NumberFormatException inside the try, so it shows as an Exception: message rather than an
   * error code.
   */
  private void performRead(final byte variable, final MpAccelerationFormData formData,
      final BindingResult result, final Model model) {
    MpReadPlotDto dto = new MpReadPlotDto();
    dto.setId(serialService.getSelectedId());
    dto.setVariable(variable);
    try {
      MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
      if (plotDto.getOp() != MpOperation.ERROR) {
        formData.setValue(Integer.parseInt(plotDto.getVal()));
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

  @PostMapping(value = "/serial/movement/saveAccelerationSteps", params = "operation=WRITE")
  public String ioWriteAccelerationSteps(
      @ModelAttribute("formData3") @Valid MpAccelerationFormData formData, BindingResult result,
      Model model) {
    if (result.getErrorCount() == 0) {
      performWrite(SERIAL_ACCELERATION_STEPS_OP, formData, result, model);
    }
    model.addAttribute(SUCCESS, result.getErrorCount() == 0);
    return FRAGMENTS_SERIAL_MOVEMENT_ACCELERATION_STEPS;
  }

  /**
   * Sends the form's int value as decimal text, so 250 becomes "250", to the given variable
   * without setting a number type. It records an error when MpPlotUtils.isAck rejects the reply or
   * when the call throws.
   */
  private void performWrite(final byte variable, final MpAccelerationFormData formData,
      final BindingResult result, final Model model) {
    MpWritePlotDto dto = new MpWritePlotDto();
    dto.setId(serialService.getSelectedId());
    dto.setVariable(variable);
    dto.setVal(String.valueOf(formData.getValue()));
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

  /**
   * Same flow as the acceleration read, but for the deceleration variable and formData4, which
   * uses the same form class.
   */
  @PostMapping(value = "/serial/movement/saveDecelerationSteps", params = "operation=READ")
  public String ioReadDecelerationSteps(
      @ModelAttribute("formData4") MpAccelerationFormData formData, BindingResult result,
      Model model) {
    if (result.getErrorCount() == 0) {
      performRead(SERIAL_DECELERATION_STEPS_OP, formData, result, model);
    }
    return FRAGMENTS_SERIAL_MOVEMENT_DECELERATION_STEPS;
  }

  /**
   * Deceleration write; the validation and acknowledgement rules match the acceleration write.
   */
  @PostMapping(value = "/serial/movement/saveDecelerationSteps", params = "operation=WRITE")
  public String ioWriteDecelerationSteps(
      @ModelAttribute("formData4") @Valid MpAccelerationFormData formData, BindingResult result,
      Model model) {
    if (result.getErrorCount() == 0) {
      performWrite(SERIAL_DECELERATION_STEPS_OP, formData, result, model);
    }
    model.addAttribute(SUCCESS, result.getErrorCount() == 0);
    return FRAGMENTS_SERIAL_MOVEMENT_DECELERATION_STEPS;
  }

  /**
   * Same steps as performRead, written out for the speed form class because performRead accepts
   * only MpAccelerationFormData. The reply is parsed as a decimal int, and no success flag is set.
   */
  @PostMapping(value = "/serial/movement/saveSpeed", params = "operation=READ")
  public String ioReadSpeed(@ModelAttribute("formData5") MpOpenLoopSpeedFormData formData,
      BindingResult result, Model model) {
    if (result.getErrorCount() == 0) {
      MpReadPlotDto dto = new MpReadPlotDto();
      dto.setId(serialService.getSelectedId());
      dto.setVariable(SERIAL_SPEED_OP);
      try {
        MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
        if (plotDto.getOp() != MpOperation.ERROR) {
          formData.setValue(Integer.parseInt(plotDto.getVal()));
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
    return FRAGMENTS_SERIAL_MOVEMENT_SPEED;
  }

  /**
   * The validated speed is sent as decimal text. A rejected reply or an exception becomes the
   * single error, which turns success false.
   */
  @PostMapping(value = "/serial/movement/saveSpeed", params = "operation=WRITE")
  public String ioWriteSpeed(
      @ModelAttribute("formData5") @Valid MpOpenLoopSpeedFormData formData,
      BindingResult result, Model model) {
    if (result.getErrorCount() == 0) {
      MpWritePlotDto dto = new MpWritePlotDto();
      dto.setId(serialService.getSelectedId());
      dto.setVariable(SERIAL_SPEED_OP);
      dto.setVal(String.valueOf(formData.getValue()));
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
    return FRAGMENTS_SERIAL_MOVEMENT_SPEED;
  }

  /**
   * Position read; it follows the speed read's parsing and error rules with its own variable and
   * form class.
   */
  @PostMapping(value = "/serial/movement/savePosition", params = "operation=READ")
  public String ioReadPosition(@ModelAttribute("formData6") MpOpenLoopPositionFormData formData,
      BindingResult result, Model model) {
    if (result.getErrorCount() == 0) {
      MpReadPlotDto dto = new MpReadPlotDto();
      dto.setId(serialService.getSelectedId());
      dto.setVariable(SERIAL_POSITION_OP);
      try {
        MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
        if (plotDto.getOp() != MpOperation.ERROR) {
          formData.setValue(Integer.parseInt(plotDto.getVal()));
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
    return FRAGMENTS_SERIAL_MOVEMENT_POSITION;
  }

  /**
   * Position write; it mirrors the speed write for the position variable.
   */
  @PostMapping(value = "/serial/movement/savePosition", params = "operation=WRITE")
  public String ioWritePosition(
      @ModelAttribute("formData6") @Valid MpOpenLoopPositionFormData formData,
      BindingResult result, Model model) {
    if (result.getErrorCount() == 0) {
      MpWritePlotDto dto = new MpWritePlotDto();
      dto.setId(serialService.getSelectedId());
      dto.setVariable(SERIAL_POSITION_OP);
      dto.setVal(String.valueOf(formData.getValue()));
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
    return FRAGMENTS_SERIAL_MOVEMENT_POSITION;
  }

  /**
   * Reads the first home group through readHome. This try also covers readHome, which catches
   * nothing itself, so a thrown read or parse failure in any of its three reads ends the sequence
   * and becomes one Exception: error.
   */
  @PostMapping(value = "/serial/movement/saveHome1", params = "operation=READ")
  public String ioReadHome1(@ModelAttribute("formData7") MpOpenLoopHomeFormData formData,
      BindingResult result, Model model) {
    if (result.getErrorCount() == 0) {
      try {
        MpReadPlotDto dto = new MpReadPlotDto();
        dto.setId(serialService.getSelectedId());
        readHome(formData, result, dto, SERIAL_HOME_1_STEPS_OP, SERIAL_HOME_1_STEPS_RAMP_OP, SERIAL_HOME_1_CHECK_OP);

      } catch (Exception e) {
        logger.error(e.getLocalizedMessage(), e);
        if (result.getErrorCount() == 0) {
          result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
        }
        model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
      }
    }
    return FRAGMENTS_SERIAL_MOVEMENT_HOME1;
  }

  /**
   * Reads three variables in a fixed order with one reused DTO: steps, ramp steps, then the check
   * flag. Each read runs only if the previous reply was not ERROR, so an error on the first read
   * leaves ramp and check as submitted. Steps and ramp are parsed as decimal ints. Check is true
   * only when the reply text equals SERIAL_HOME_CHECK_TRUE; any other text reads as false.
   */
  private void readHome(final MpOpenLoopHomeFormData formData, final BindingResult result,
      final MpReadPlotDto dto, final byte opSteps, final byte opStepsRamp, final byte opCheck) {
    MpPlotDto plotDto;
    dto.setVariable(opSteps);
    plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
    if (plotDto.getOp() != MpOperation.ERROR) {
      formData.setSteps(Integer.parseInt(plotDto.getVal()));

      dto.setVariable(opStepsRamp);
      plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
      if (plotDto.getOp() != MpOperation.ERROR) {
        formData.setStepsRamp(Integer.parseInt(plotDto.getVal()));

        dto.setVariable(opCheck);
        // HEX is set only here, so the two numeric reads go out with the DTO's initial number type
        // and only the check read uses HEX.
        dto.setNumberType(MpNumberType.HEX);
        plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
        if (plotDto.getOp() != MpOperation.ERROR) {
          formData.setCheck(SERIAL_HOME_CHECK_TRUE.equals(plotDto.getVal()));
        } else if (result.getErrorCount() == 0) {
          result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
        }

      } else if (result.getErrorCount() == 0) {
        result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
      }

    } else if (result.getErrorCount() == 0) {
      result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
    }
  }

  /**
   * Writes the first home group through writeHome after validation. An exception from any of its
   * three writes is caught here and recorded once.
   */
  @PostMapping(value = "/serial/movement/saveHome1", params = "operation=WRITE")
  public String ioWriteHome1(@ModelAttribute("formData7") @Valid MpOpenLoopHomeFormData formData,
      BindingResult result, Model model) {
    if (result.getErrorCount() == 0) {
      try {
        MpWritePlotDto dto = new MpWritePlotDto();
        dto.setId(serialService.getSelectedId());
        writeHome(formData, result, dto, SERIAL_HOME_1_STEPS_OP, SERIAL_HOME_1_STEPS_RAMP_OP, SERIAL_HOME_1_CHECK_OP);
      } catch (Exception e) {
        logger.error(e.getLocalizedMessage(), e);
        if (result.getErrorCount() == 0) {
          result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
        }
        model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
      }
    }
    model.addAttribute(SUCCESS, result.getErrorCount() == 0);

    return FRAGMENTS_SERIAL_MOVEMENT_HOME1;
  }

  /**
   * Writes steps, ramp steps and the check flag in that order with one reused DTO, and stops at
   * the first reply that MpPlotUtils.isAck rejects. Writes already sent are not reversed, so a
   * rejected ramp write leaves the steps write already sent. No number type is set on this DTO,
   * and the check is sent as one of the two check constants.
   */
  private void writeHome(final MpOpenLoopHomeFormData formData, final BindingResult result,
      final MpWritePlotDto dto, final byte opSteps, final byte opStepsRamp, final byte opCheck) {
    MpPlotDto plotDto;
    dto.setVariable(opSteps);
    dto.setVal(String.valueOf(formData.getSteps()));
    plotDto = serialService.write(serialService.getSelectedCommPort(), dto);

    if (!MpPlotUtils.isAck(plotDto) && result.getErrorCount() == 0) {
      result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
      // Callers only get here with zero errors, so a rejected reply always records its error and
      // returns before the later writes.
      return;
    }

    dto.setVariable(opStepsRamp);
    dto.setVal(String.valueOf(formData.getStepsRamp()));
    plotDto = serialService.write(serialService.getSelectedCommPort(), dto);

    if (!MpPlotUtils.isAck(plotDto) && result.getErrorCount() == 0) {
      result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
      return;
    }

    dto.setVariable(opCheck);
    dto.setVal(formData.isCheck() ? SERIAL_HOME_CHECK_TRUE : SERIAL_HOME_CHECK_FALSE);
    plotDto = serialService.write(serialService.getSelectedCommPort(), dto);

    if (!MpPlotUtils.isAck(plotDto) && result.getErrorCount() == 0) {
      result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
    }
  }

  /**
   * Second home group read; the same as the first except for its three variable codes and
   * formData8.
   */
  @PostMapping(value = "/serial/movement/saveHome2", params = "operation=READ")
  public String ioReadHome2(@ModelAttribute("formData8") MpOpenLoopHomeFormData formData,
      BindingResult result, Model model) {
    if (result.getErrorCount() == 0) {
      try {
        MpReadPlotDto dto = new MpReadPlotDto();
        dto.setId(serialService.getSelectedId());
        readHome(formData, result, dto, SERIAL_HOME_2_STEPS_OP, SERIAL_HOME_2_STEPS_RAMP_OP, SERIAL_HOME_2_CHECK_OP);

      } catch (Exception e) {
        logger.error(e.getLocalizedMessage(), e);
        if (result.getErrorCount() == 0) {
          result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
        }
        model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
      }
    }
    return FRAGMENTS_SERIAL_MOVEMENT_HOME2;
  }

  /**
   * Second home group write, using the second group's variable codes.
   */
  @PostMapping(value = "/serial/movement/saveHome2", params = "operation=WRITE")
  public String ioWriteHome2(@ModelAttribute("formData8") @Valid MpOpenLoopHomeFormData formData,
      BindingResult result, Model model) {
    if (result.getErrorCount() == 0) {
      try {
        MpWritePlotDto dto = new MpWritePlotDto();
        dto.setId(serialService.getSelectedId());
        writeHome(formData, result, dto, SERIAL_HOME_2_STEPS_OP, SERIAL_HOME_2_STEPS_RAMP_OP, SERIAL_HOME_2_CHECK_OP);
      } catch (Exception e) {
        logger.error(e.getLocalizedMessage(), e);
        if (result.getErrorCount() == 0) {
          result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
        }
        model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
      }
    }
    model.addAttribute(SUCCESS, result.getErrorCount() == 0);

    return FRAGMENTS_SERIAL_MOVEMENT_HOME2;
  }

  /**
   * The read request carries the form's current track code as its value, with HEX type. The reply
   * text is mapped back to a track with MpTrack.valueOfCode. Unlike the other reads, this one also
   * publishes the success flag.
   */
  @PostMapping(value = "/serial/movement/saveTrack", params = "operation=READ")
  public String serialReadTrack(@ModelAttribute("formData9") MpTrackFormData formData,
      BindingResult result, Model model) {
    if (result.getErrorCount() == 0) {
      MpReadPlotDto dto = new MpReadPlotDto();
      dto.setId(serialService.getSelectedId());
      dto.setVariable(SERIAL_TRACK_OP);
      dto.setVal(formData.getValue().getCode());
      dto.setNumberType(MpNumberType.HEX);
      try {
        MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
        if (plotDto.getOp() != MpOperation.ERROR) {
          formData.setValue(MpTrack.valueOfCode(plotDto.getVal()));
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
    model.addAttribute(SUCCESS, result.getErrorCount() == 0);

    return FRAGMENTS_SERIAL_MOVEMENT_TRACK;
  }

  /**
   * Sends the selected track's code as HEX; success follows the acknowledgement.
   */
  @PostMapping(value = "/serial/movement/saveTrack", params = "operation=WRITE")
  public String serialWriteTrack(@ModelAttribute("formData9") @Valid MpTrackFormData formData,
      BindingResult result, Model model) {
    if (result.getErrorCount() == 0) {
      MpWritePlotDto dto = new MpWritePlotDto();
      dto.setId(serialService.getSelectedId());
      dto.setVariable(SERIAL_TRACK_OP);
      dto.setVal(formData.getValue().getCode());
      dto.setNumberType(MpNumberType.HEX);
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

    return FRAGMENTS_SERIAL_MOVEMENT_TRACK;
  }

  /**
   * Reads the FC1 detection setting as HEX and maps the reply text with
   * MpFc1Detection.valueOfCode. The fragment name is given inline instead of through a constant.
   */
  @PostMapping(value = "/serial/movement/saveFc1", params = "operation=READ")
  public String serialReadFc1(@ModelAttribute("formData10") MpOpenLoopFc1FormData formData,
      BindingResult result, Model model) {
    if (result.getErrorCount() == 0) {
      MpReadPlotDto dto = new MpReadPlotDto();
      dto.setId(serialService.getSelectedId());
      dto.setVariable(SERIAL_FC1_OP);
      dto.setNumberType(MpNumberType.HEX);
      try {
        MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
        if (plotDto.getOp() != MpOperation.ERROR) {
          formData.setValue(MpFc1Detection.valueOfCode(plotDto.getVal()));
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
    return "fragments/serial/movement :: fc1";
  }

  /**
   * Sends the chosen FC1 detection code as HEX; success follows the acknowledgement.
   */
  @PostMapping(value = "/serial/movement/saveFc1", params = "operation=WRITE")
  public String serialWriteFc1(@ModelAttribute("formData10") @Valid MpOpenLoopFc1FormData formData,
      BindingResult result, Model model) {
    if (result.getErrorCount() == 0) {
      MpWritePlotDto dto = new MpWritePlotDto();
      dto.setId(serialService.getSelectedId());
      dto.setVariable(SERIAL_FC1_OP);
      dto.setVal(formData.getValue().getCode());
      dto.setNumberType(MpNumberType.HEX);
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

    return "fragments/serial/movement :: fc1";
  }

  /**
   * Same as the FC1 read, but for the FC2 variable, with MpFc2Detection mapping the reply text.
   */
  @PostMapping(value = "/serial/movement/saveFc2", params = "operation=READ")
  public String serialReadFc2(@ModelAttribute("formData11") MpOpenLoopFc2FormData formData,
      BindingResult result, Model model) {
    if (result.getErrorCount() == 0) {
      MpReadPlotDto dto = new MpReadPlotDto();
      dto.setId(serialService.getSelectedId());
      dto.setVariable(SERIAL_FC2_OP);
      dto.setNumberType(MpNumberType.HEX);
      try {
        MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
        if (plotDto.getOp() != MpOperation.ERROR) {
          formData.setValue(MpFc2Detection.valueOfCode(plotDto.getVal()));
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
    return "fragments/serial/movement :: fc2";
  }

  /**
   * FC2 write, following the FC1 write's rules for its own variable.
   */
  @PostMapping(value = "/serial/movement/saveFc2", params = "operation=WRITE")
  public String serialWriteFc2(@ModelAttribute("formData11") @Valid MpOpenLoopFc2FormData formData,
      BindingResult result, Model model) {
    if (result.getErrorCount() == 0) {
      MpWritePlotDto dto = new MpWritePlotDto();
      dto.setId(serialService.getSelectedId());
      dto.setVariable(SERIAL_FC2_OP);
      dto.setVal(formData.getValue().getCode());
      dto.setNumberType(MpNumberType.HEX);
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

    return "fragments/serial/movement :: fc2";
  }

  /**
   * Delegates to the static helper, passing this controller's service and the motorCurrent
   * fragment name.
   */
  @PostMapping(value = "/serial/movement/saveMotorCurrent", params = "operation=READ")
  public String ioReadMotorCurrent(@ModelAttribute("formData12") MpMotorCurrentFormData formData,
      BindingResult result, Model model) {

    return MpSerialController.ioReadMotorCurrentStatic(formData, result, model, serialService,
        "fragments/serial/movement :: motorCurrent");
  }

  /**
   * Static, and takes the service and view name as arguments, so it runs without a controller
   * instance and returns whatever view name it is given. It reads the current variable as FLOAT
   * and parses the reply with Double.parseDouble, so "1.25" becomes 1.25. A non-numeric reply
   * throws inside the try and becomes an Exception: error. No success flag is set.
   */
  public static String ioReadMotorCurrentStatic(MpMotorCurrentFormData formData,
      BindingResult result, Model model, MpSerialService serialService, String response) {
    if (result.getErrorCount() == 0) {
      MpReadPlotDto dto = new MpReadPlotDto();
      dto.setId(serialService.getSelectedId());
      dto.setVariable(SERIAL_MOTOR_CURRENT_OP);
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

    return response;
  }

  @PostMapping(value = "/serial/movement/saveMotorCurrent", params = "operation=WRITE")
  public String ioWriteMotorCurrent(
      @ModelAttribute("formData12") @Valid MpMotorCurrentFormData formData, BindingResult result,
      Model model) {

    return MpSerialController.ioWriteMotorCurrentStatic(formData, result, model, serialService,
        "fragments/serial/movement :: motorCurrent");
  }

  /**
   * Sends the double value as FLOAT text via String.valueOf, so 1.5 becomes "1.5" and 2.0 becomes
   * "2.0". Success is set from the error count even when validation failed and nothing was sent,
   * which leaves it false.
   */
  public static String ioWriteMotorCurrentStatic(MpMotorCurrentFormData formData,
      BindingResult result, Model model, MpSerialService serialService, String response) {
    if (result.getErrorCount() == 0) {
      MpWritePlotDto dto = new MpWritePlotDto();
      dto.setId(serialService.getSelectedId());
      dto.setVariable(SERIAL_MOTOR_CURRENT_OP);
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

    return response;
  }

}
